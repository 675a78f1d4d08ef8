package com.evrato.vamosmisevilla;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

/**
 * Clase de visualizacion de una noticia
 * Hereda de Actividad
 *
 */
public class NoticiaAlertDialog extends Activity {
   //
   // Variables globales
   //
   /** Contexto de la actividad */
   Context context;

   /**
    * Metodo OnCreate OVERRIDDEN
    * 
    * @param iBundle
    *           Bundle
    */
   @Override
   protected void onCreate(Bundle iBundle) {
      super.onCreate(iBundle);
      this.setContentView(R.layout.articulo_activity);
      this.context = this.getApplicationContext();
      // Carga de parametros de la noticia seleccionada
      String titulo = getIntent().getExtras().getString("titulo");
      String autor = getIntent().getExtras().getString("autor");
      String fecha = getIntent().getExtras().getString("fecha");
      String descripcion = getIntent().getExtras().getString("descripcion");
      String link = getIntent().getExtras().getString("link");
      // Carga de objetos de la vista
      TextView title = (TextView) this.findViewById(R.id.titulo);
      TextView autorFecha = (TextView) this.findViewById(R.id.autor_fecha);
      WebView text = (WebView) this.findViewById(R.id.texto);
      // Asignacion de parametros de la noticia seleccionada
      title.setText(titulo);
      autorFecha.setText("Por " + autor + ", " + fecha);
      // The description HTML is followed by a style rule and a red "Ver Noticia" link to the full
      // article. It goes in base64, so a '#' or '%' in it reaches the page as written.
      text.loadData(Base64.encodeToString((descripcion + "<style>a{color:red; text-decoration:none; font-weight:bold;}</style><p><a href='" + link + "'>Ver Noticia</a></p>").getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8",
            "base64");
   }
}
