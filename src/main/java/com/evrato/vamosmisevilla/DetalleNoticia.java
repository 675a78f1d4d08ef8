/*
 * Shows a story's title and content, read from the "titulo" and "contenido" intent extras, and
 * closes when onClick is called.
 */
package com.evrato.vamosmisevilla;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DetalleNoticia extends Activity {

	TextView txtTitulo;
	TextView txtContenido;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		String titulo;
		String contenido;
		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.detalle_noticia_activity);
		
		Bundle extras = getIntent().getExtras();
		// Without extras both text views keep the layout's own text.
		if(extras != null){
			titulo = extras.getString("titulo");
			contenido = extras.getString("contenido");
			
			txtTitulo = (TextView)findViewById(R.id.txtTitulo);
			txtTitulo.setText(titulo);
			
			txtContenido = (TextView)findViewById(R.id.txtContenido);
			txtContenido.setText(contenido);
		}
	}
	/**
	 * finish returns to the screen that started this one.
	 */
	public void onClick(View view) {

	       this.finish();
	}
}
