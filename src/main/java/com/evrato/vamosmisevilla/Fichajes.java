/*
 * Shows the posts of category 4 from a local SQLite database and refreshes them from an RSS feed
 * on a background task. onCreate calls loadView, which fills the list from the database through
 * mostrarNoticias and then asks comprobarNoticias whether a download is due. That decision uses
 * the stored update_time and the static error_conexion flag. TareaDescarga parses the feed, stores
 * new posts and their category links, and then rebuilds the list. Tapping a row opens its link in
 * the layout's WebView and sets noticia_abierta, which onResume reads to rebuild the list screen.
 */
package com.evrato.vamosmisevilla;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Fichajes extends Activity{
	
		NoticiasAdapter noticiasAdapter;
		/**
		 * Category key used in every Categories and CategoriesPosts query and insert here, so this
		 * screen only sees posts linked to category 4.
		 */
		private static int id_category=4;
		TareaDescarga tarea;
		Context context;
		String URL_RSS;
		/**
		 * Replaced by a new list on each mostrarNoticias call; the click listener indexes into
		 * whichever list is current.
		 */
		ArrayList<Noticia> noticias;
		ListView listView;
		/**
		 * Set when a tapped post's link starts loading in the WebView; onResume reads and clears
		 * it.
		 */
		boolean noticia_abierta=false;
		TextView titulo;
		/**
		 * Static, so it outlives the activity instance; the download task clears it on every
		 * parser event and sets it on any exception, and a true value forces the next refresh
		 * check to download.
		 */
		public static boolean error_conexion=false;
		
		
		/**
		 * loadView must run here because onResume uses listView and titulo, which only loadView
		 * assigns.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			loadView();
			
		}

		/**
		 * Pauses the WebView together with the activity; onResume makes the matching w.onResume
		 * call.
		 */
		public void onPause() {
            WebView w = (WebView) findViewById(R.id.webView);            
            super.onPause();
            w.onPause();
		}
		
		/**
		 * The list and title are made visible first because opening a post hid them. Returning
		 * from an opened post without a connection error rebuilds the whole layout through
		 * loadView, which runs comprobarNoticias itself; every other case only runs the refresh
		 * check.
		 */
		public void onResume() {
			super.onResume();			
			
			listView.setVisibility(View.VISIBLE);
			titulo.setVisibility(View.VISIBLE);
			if (error_conexion) {
				comprobarNoticias();
			} else {
				if (noticia_abierta==false) {
					comprobarNoticias();
				} else {
					noticia_abierta=false;
					loadView();
				}
			}
			WebView w = (WebView) findViewById(R.id.webView);
			w.onResume();
			w.loadUrl(null);		
		}
	
		
		
		/******************************************************************
		 ** comprobarConexion
		 ** Devuelve true si tiene conexion a internet.
		 *******************************************************************/
		protected Boolean comprobarConexion() {
			// Wifi is checked first and mobile data only when wifi is not connected; any other
			// network type counts as no connection.
			if (conectadoWifi()){
				return true;
			}else{
				if (conectadoRedMovil()){
					return true;
				}else{
					return false;
				}
			}
				
		}		
		
		/**
		 * Starts a download when the category has no Categories row, when more than 900 seconds
		 * have passed since its update_time, or after a failed download. With update_time 1000,
		 * epoch 1901 gives 901 and downloads, while epoch 1900 gives exactly 900 and does not.
		 */
		void comprobarNoticias(){
			Cursor cursor;
			int timeout_noticias_sg = 60*15; //Refescamos noticias cada 15min (900s)
			
			// Seconds since the Unix epoch, truncated to int to match how update_time is read with
			// getInt.
			int epoch = (int)(new Date().getTime() / 1000);
			
			VmsSQLiteHelper vmsdb = new VmsSQLiteHelper(this);
	   		SQLiteDatabase db = vmsdb.getReadableDatabase();
	        cursor = db.rawQuery("SELECT update_time FROM Categories WHERE id_category = " + id_category, null);

	   		if (cursor.moveToFirst()) {
	   			int update_time = cursor.getInt(0);
	   			if ((epoch-update_time)>timeout_noticias_sg || error_conexion) {
	   				// The task runs asynchronously, so the timestamp below is written right after
	   				// launching it, before the feed is fetched; a failed fetch is caught later
	   				// through error_conexion.
	   				lanzarDescargaNoticias();
	   				// rawQuery only runs its statement once the cursor is stepped, so moveToFirst
	   				// is what executes this UPDATE.
	   				Cursor cursorUpdate = db.rawQuery("UPDATE Categories SET update_time = " + epoch + " WHERE id_category = " + id_category, null);
	   				cursorUpdate.moveToFirst();
	   				cursorUpdate.close();
				}
	   		} else {
   				// With no Categories row the download still runs, but this UPDATE matches no row
   				// and creates none, so later calls take this branch again.
   				lanzarDescargaNoticias();
   				Cursor cursorUpdate = db.rawQuery("UPDATE Categories SET update_time = " + epoch + " WHERE id_category = " + id_category, null);
   				cursorUpdate.moveToFirst();
   				cursorUpdate.close();
	   		}
	   		cursor.close();
	   		db.close();
	   		vmsdb.close();	   		
		}
		
		/** Comprueba si hay conexion a la red de datos movil **/
		protected Boolean conectadoRedMovil() {
	        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	          if (conMan != null) {
	              NetworkInfo redMovil = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	              if (redMovil != null && redMovil.isConnected()) {
	                  return true;
	              }
	          }
	          return false;
	    }
		
		/** Comprueba si hay conexion wifi **/
		protected Boolean conectadoWifi() {
	        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (conMan != null) {
	              NetworkInfo red_wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	              if (red_wifi != null && red_wifi.isConnected()) {
	              return true;
	              }
		    }
	        return false;
    }	

		/**
		 * The feed address comes from the url_rss_fichajes resource; a malformed value is only
		 * printed and no task starts.
		 */
		void lanzarDescargaNoticias() {
			URL_RSS=getString(R.string.url_rss_fichajes);
			try {
				tarea = new TareaDescarga();
				tarea.context=this;
				tarea.execute(new URL(URL_RSS));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	     
	       		
		/**
		 * Joins Posts to CategoriesPosts for this category, newest first by id_post. Columns are
		 * read by position, so Posts must keep the order id_post, author, title, content, pubdate,
		 * link. When nothing matches, no adapter is attached and the ListView keeps what it showed
		 * before.
		 */
		private void mostrarNoticias(){
			noticias = new ArrayList<Noticia>();
			
			VmsSQLiteHelper vmsdb = new VmsSQLiteHelper(this);
    		SQLiteDatabase db = vmsdb.getReadableDatabase();
		
	        Cursor cursor = db.rawQuery("SELECT Posts.* FROM Posts, CategoriesPosts WHERE cod_post = id_post AND cod_category = " +id_category+" ORDER BY id_post DESC", null);
			if (cursor.moveToFirst()) {
				noticiasAdapter = new NoticiasAdapter(this.context,R.layout.noticia, noticias);
	            do {
	            	int _id_post = cursor.getInt(0);
	            	String author = cursor.getString(1);
	            	String title = cursor.getString(2);
	            	String content = cursor.getString(3);
	            	String _pubdate = cursor.getString(4);
	            	String link = cursor.getString(5);
	            	// Posts stores no thumbnail or description, so both are empty strings.
	            	String thumbnail = "";
	            	String descripcion  = "";
	            	
	                Noticia n = new Noticia(_id_post, title,author, _pubdate, descripcion,content, link,thumbnail,id_category);
	                noticias.add(n);
	            } while(cursor.moveToNext());
	            
	            listView = (ListView)findViewById(R.id.ListView01);            
	            listView.setAdapter(noticiasAdapter);	            
	        }
			cursor.close();
			db.close();
	   		vmsdb.close();			
	    } 
		
	    /**
	     * Replaces the content view, so every view lookup and the click listener are redone here.
	     * The stored list is shown before the refresh check, so old posts stay visible while a
	     * download runs.
	     */
	    public void loadView(){	
	    	
	    	setContentView(R.layout.fichajes_activity);
			
			LinearLayout bannerSuperior = (LinearLayout)findViewById(R.id.bannerSuperior);	
			
			LinearLayout adMobContainerSuperior = (LinearLayout)findViewById(R.id.linear_layout);
			
        	//Cargo las noticias
			
			context=this.getApplicationContext();			
			mostrarNoticias();
		    comprobarNoticias();
		    
			// Looked up again because mostrarNoticias only assigns listView when it found posts.
			listView = (ListView)findViewById(R.id.ListView01);
			titulo = (TextView) findViewById(R.id.titulo);
			
			final Activity activity = this;
			 
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				private Toast mensaje = null;
				
				@Override
				public void onItemClick(AdapterView<?> parent, View vistaItem, int position, long id) {
					// The row id is cast to int and used as an index into noticias, so it must
					// equal the row's position in that list.
					Noticia n = noticias.get((int) id);
					WebView w = (WebView) findViewById(R.id.webView);
					w.getSettings().setJavaScriptEnabled(true);
					w.getSettings().setBuiltInZoomControls(true);
					w.getSettings().setDisplayZoomControls(false);					
					w.setWebViewClient(new WebViewClient() {
						// Older platform versions call this overload; it loads the URL itself in
						// the same WebView and returns true to mark it handled.
						@Override
					    public boolean shouldOverrideUrlLoading(WebView view, String url) {
					        view.loadUrl(url);
					        return true;
					    }

						// Newer platform versions call this overload; handleUri returns false, so
						// the WebView loads the request itself and navigation stays inside it.
						@Override
					    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						    return handleUri(request.getUrl());
					    }

					    private boolean handleUri(final Uri uri) {
					        final String host = uri.getHost();
					        final String scheme = uri.getScheme();
					        // false: la URL se carga en el propio WebView
					        return false;
					    }
					    
					    // Runs for every page the WebView starts, including followed links and
					    // redirects, showing the shared Toast each time.
					    @Override
					    public void onPageStarted(WebView view, String url, Bitmap favicon){

							mensaje=Toast.makeText(activity, "Cargando ...", Toast.LENGTH_LONG);
							mensaje.show();
							
					    };
					    
					});
					
					// The list and title are hidden only when the load starts, leaving the WebView
					// on screen.
					if (comprobarConexion()) {
						w.loadUrl(n.getLink());
						listView.setVisibility(View.GONE);
						titulo.setVisibility(View.GONE);
						noticia_abierta = true;
					} else {
						mensaje = Toast.makeText(activity, R.string.error_carga_noticias,Toast.LENGTH_LONG);
						mensaje.show();						
					}
				}				
			});

			
	    }
		
		// Descargar en otro hilo
		private class TareaDescarga extends AsyncTask<URL, String, List<Noticia>>  {
			/**
			 * Only created when the list is empty at start, so onPostExecute null-checks it.
			 */
			ProgressDialog progressDialog;
			public Context context;
			
			/**
			 * Streams the feed through a pull parser and writes each item to the database when its
			 * closing item tag is reached; nothing is kept in memory and null is always returned.
			 * Any exception ends the whole parse, keeps items already written and sets
			 * error_conexion.
			 */
			@Override
			protected List<Noticia> doInBackground(URL... urls){
				VmsSQLiteHelper vmsdb = new VmsSQLiteHelper(this.context);
				InputStream stream = null;
				try {
					URL rssUrl = urls[0];
					
			   		SQLiteDatabase db = vmsdb.getWritableDatabase();
			   		
					 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					 XmlPullParser myparser = factory.newPullParser();
					 stream = rssUrl.openStream();
					 myparser.setInput(stream, null);
					 int event = myparser.getEventType();
					
					 while (event!=XmlPullParser.END_DOCUMENT){						
						error_conexion=false;
						
						switch (event){
							case XmlPullParser.START_TAG:
								String name = myparser.getName();
								if (name.equalsIgnoreCase("item")){
									Noticia nuevo = null;
									boolean flag=true;
									nuevo = new Noticia();
									int _id_post=-1;
									// Walks the item's children until its closing item tag; flag
									// is cleared there so the next advance happens in the outer
									// loop.
									int evento_item = myparser.next();
									while (evento_item!=XmlPullParser.END_DOCUMENT && flag){
										if (evento_item != XmlPullParser.START_TAG){
											if (evento_item == XmlPullParser.END_TAG && myparser.getName().equalsIgnoreCase("item")){
												flag=false;
												
												// se realiza una consulta para obtener la colección de post que corresponda al id
												// y según el resultado se realizará una insercción o no.
									   			Cursor cursor;
									   			// If no guid tag came before this point, _id_post
									   			// still holds -1 and that value is used as the key.
									   			cursor=db.rawQuery("SELECT title FROM Posts WHERE id_post="+_id_post+";", null);
									   			// A post already present is left unchanged, so later
									   			// edits to a published item are not stored.
									   			if (!cursor.moveToFirst()) { //Si no existe la insertamos
									   				ContentValues values = new ContentValues();
													values.put("id_post", _id_post);
													values.put("author", nuevo.getAutor());
													values.put("title", nuevo.getTitulo());
													values.put("content", nuevo.getContenido());
													values.put("pubdate", nuevo.getFecha());
													values.put("link", nuevo.getLink());

													db.insert("Posts", null, values);
													
									   			}
									   			cursor.close();

									   			// se realiza una consulta para obtener la colección de post que corresponda al id
												// y de la categoria deseada y según el resultado se realizará una insercción o no.
												cursor=db.rawQuery("SELECT id_category_post FROM CategoriesPosts WHERE cod_category = "+id_category+" AND cod_post="+_id_post+";", null);
									   			// The category link is checked on its own, so a post
									   			// first stored for another category is still linked
									   			// to this one.
									   			if (!cursor.moveToFirst()) { //Si no existe la insertamos
									   				db.execSQL("INSERT INTO CategoriesPosts (cod_category, cod_post) VALUES ("+id_category+", "+_id_post+");");
									   			}
									   			cursor.close();
									   
											}
										} else {
											String name_start=myparser.getName();
											
											if (name_start.equalsIgnoreCase("title")){											
												// nextText returns the element's text and leaves the
												// parser on its end tag, so the following next call
												// moves past it.
												String titulo = myparser.nextText();
												nuevo.setTitulo(titulo);
												Log.d("fichajes", titulo);
												
											}
											if (name_start.equalsIgnoreCase("pubdate")){
												String fecha = myparser.nextText();
												nuevo.setFecha(fecha);
												Log.d("fichajes", fecha);
											}
											if (name_start.equalsIgnoreCase("link")){
												String link = myparser.nextText();
												nuevo.setLink(link);										
											}
											if (name_start.equalsIgnoreCase("guid")){
												String link=myparser.nextText();
												// The id is the text after the first '=' in the
												// guid, e.g. a guid ending in ?p=1234 gives 1234;
												// without '=' the whole string is parsed, and
												// non-digits throw into the catch block below.
												_id_post = Integer.parseInt(link.substring(link.indexOf("=")+1));
												nuevo.setId(_id_post);
											}
											if (name_start.equalsIgnoreCase("description")){
												String description = myparser.nextText();
												nuevo.setDescripcion(description);
												Log.d("fichajes", description);												
											}
											if (name_start.equalsIgnoreCase("content")){
												String content = myparser.nextText();
												nuevo.setContenido(content);
												Log.d("fichajes", content);												
											}
											if (name_start.equalsIgnoreCase("dc:creator")){
												String author = myparser.nextText();
												nuevo.setAutor(author);
												Log.d("fichajes", author);												
											}
											if (name_start.equalsIgnoreCase("category")){
												String category = myparser.nextText();
												// The category text is only logged; the stored
												// category is always this screen's id_category.
												nuevo.setCategoria(id_category);
												Log.d("fichajes", category);												
											}
											Log.v("fichajes", name_start);
											
										}
										if (flag)
											evento_item=myparser.next();
									}
								}
								
								break;
						}
						
						event=myparser.next();
						
					}
				
				} catch (Exception e) {
					// Any failure, from the network or the XML, marks the download as failed so
					// the next check downloads again whatever update_time says.
					Log.e("Net", "Error in network call", e);
					error_conexion=true;
				} finally {
					// Closing the helper closes its database too.
					vmsdb.close();
					try {
						if (stream != null) stream.close();
					} catch (IOException ignored) {
					}
				}
				return null;
			}
			
			/**
			 * Runs on the UI thread; the dialog only appears when the list has no rows yet, and
			 * the final true makes it cancelable.
			 */
			@Override
			protected void onPreExecute() {
				ListView listView2 = (ListView)findViewById(R.id.ListView01);
				super.onPreExecute();
				if (listView2.getCount() == 0){
					progressDialog = ProgressDialog.show(Fichajes.this, getString(R.string.espere),	getString(R.string.actualizando_fichajes), true, true);
				}
			}
			
			
			/**
			 * The result is always null and is ignored; the list is rebuilt from what
			 * doInBackground wrote to the database.
			 */
			@Override 
			protected void onPostExecute(List<Noticia> result) {
				super.onPostExecute(result);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mostrarNoticias();
			}
		}
}
