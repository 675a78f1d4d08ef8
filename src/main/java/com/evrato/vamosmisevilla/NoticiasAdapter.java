package com.evrato.vamosmisevilla;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * NoticiasAdapter. Clase para la gestion de un listado de noticias
 *
 */
public class NoticiasAdapter extends ArrayAdapter<Noticia> {
   //
   // Variables globales
   //
   /** Listado de noticias */
   ArrayList<Noticia> noticias;
   /** Contexto de la actividad */
   Context context;

   /**
    * Constructor de la clase
    *
    * @param context Contexto de la actividad
    * @param textViewResourceId Recurso para mostrar el titulo
    * @param noticias Array con las noticias
    */
   public NoticiasAdapter(Context context, int textViewResourceId, ArrayList<Noticia> noticias) {
      super(context, textViewResourceId, noticias);
      this.noticias = noticias;
      this.context = context;
   }

   /**
    * Obtiene el recurso para mostrar la lista
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      // Reuses a recycled row when the list offers one; only new rows are inflated.
      if (v == null) {
         LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = vi.inflate(R.layout.noticia, null);
      }
      // Reads from the list shared with the caller, so items added there show here.
      Noticia noticia = this.noticias.get(position);
      if (noticia != null) {
         TextView txtTitulo = (TextView) v.findViewById(R.id.FilaTexto1);
         TextView txtFecha = (TextView) v.findViewById(R.id.FilaTexto2);
         // The null checks let the row layout leave out either text field.
         if (txtTitulo != null) {
            txtTitulo.setText(noticia.getTitulo());
         }
         if (txtFecha != null) {
            txtFecha.setText(noticia.getFecha());
         }
      }
      return v;
   }
}
