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

	/**
	 * Shows the posts cached for category 3 and refreshes them from the videos RSS feed at most
	 * once every 15 minutes. Tapping a row opens its link in the WebView in place of the list.
	 */
	public class Videos extends Activity {
		
		/**
		 * Must match the row with id 3 ('Videos') that VmsSQLiteHelper inserts into Categories.
		 */
		private static int id_category = 3;
		java.util.ArrayList<Noticia> noticias;
		NoticiasAdapter noticiasAdapter;
		/**
		 * Static, so every instance shares it. The download task sets it to true when parsing
		 * fails, and that forces a new download on the next check.
		 */
		public static boolean error_conexion;
		
		// Variables para descargar la URL de los videos
		String URL_RSS;
		TareaDescarga tarea;
		Context context;
		ListView listView;
		TextView titulo;
		boolean noticia_abierta = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        loadView();       
		}

		public void onPause(){
			WebView myWebView = (WebView) findViewById(R.id.webView);
		    super.onPause();
		    myWebView.onPause();
		}

	    public void onResume() {
	        super.onResume();
	        listView.setVisibility(ListView.VISIBLE);
   			titulo.setVisibility(TextView.VISIBLE);

   			// Returning from an opened video rebuilds the whole layout. Otherwise only the update
   			// check runs.
   			if (error_conexion)
				comprobarNoticias();
			else if(!noticia_abierta)
   				comprobarNoticias();
   			else{
   				noticia_abierta = false;
   				loadView();
   			}

		    WebView myWebView = (WebView) findViewById(R.id.webView);
		    myWebView.onResume();
		    myWebView.loadUrl(null);  
	    }
	    protected Boolean comprobarConexion() {
			if (conectadoWifi())
				return true;
			else if (conectadoRedMovil())
				return true;
			else
				return false;			
		}
	    /**
	     * Starts a download if 15 minutes have passed since the category's update_time, or if the
	     * last download failed. Times are epoch seconds truncated to int.
	     */
	    void comprobarNoticias() {
			int fecha_ultima;
			int fecha_hoy;
			long milisegundosHoy;

			// Obtenemos la fecha de hoy en milisegundos
	        milisegundosHoy = new Date().getTime();
			fecha_hoy = (int) (milisegundosHoy/1000);
			
			VmsSQLiteHelper vmsDatabaseHelper = new VmsSQLiteHelper(this);
			SQLiteDatabase db = vmsDatabaseHelper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT update_time FROM Categories WHERE id_category = " + id_category, null);

			if (c.moveToFirst()) { // Si existe la entrada .....
				fecha_ultima = c.getInt(0);
				// Elapsed seconds. With fecha_hoy 1000 and fecha_ultima 50, mas_dias is 950, which
				// is over 900 (15 * 60), so the feed is downloaded.
				int mas_dias = fecha_hoy - fecha_ultima;
				if (mas_dias > 15 * 60 || error_conexion) {
					// The timestamp is written as soon as the task starts, not when it finishes. A
					// failed download is retried only through error_conexion.
					lanzarDescargaNoticias();
					
					//Actualizamos la fecha
					Cursor c2 = db.rawQuery("UPDATE Categories SET update_time = " + fecha_hoy + " WHERE id_category = " + id_category, null);
					// rawQuery does not run the UPDATE until the cursor is stepped, so this call
					// is what stores the new time.
					c2.moveToFirst();
					c2.close();
				}
			} else{										// Si no existe la entrada .....
				
				// Llamamos a la tarea de descargar las noticias
				lanzarDescargaNoticias();

				//Actualizamos la fecha
				Cursor c2 = db.rawQuery("UPDATE Categories SET update_time = " + fecha_hoy + " WHERE id_category = " + id_category, null);
				c2.moveToFirst();
				c2.close();
			}
			c.close();
			db.close();
			vmsDatabaseHelper.close();
		}

		protected Boolean conectadoRedMovil() {
			ConnectivityManager connectivity= ( ConnectivityManager )getSystemService (	Context.CONNECTIVITY_SERVICE );

			if (connectivity!=null){
	            NetworkInfo info =connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            if (info != null)
	                if (info.isConnected())
	                    return true;
	        }        
			return false;
		}
		
		protected Boolean conectadoWifi() {
			ConnectivityManager connectivity  = ( ConnectivityManager )getSystemService (	Context.CONNECTIVITY_SERVICE );
			if ( connectivity != null) {
	            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
	            if (info != null)
	                if (info.isConnected()) 
	                    return true;
			}        
			return false;
		}
		
		// Lanza una tarea para descargar los videos
		void lanzarDescargaNoticias() {
			URL_RSS = getString(R.string.url_rss_videos);
			
			try {
				tarea = new TareaDescarga();
				tarea.context = this;
				/**
				 * This starts the AsyncTask by executing it. The AsyncTask
				 * framework will handle the AsyncTask on its own thread.
				 * Converts the input string into a URL. This is necessary because we
				 * need to convert it into the expected datatype that
				 * AsyncTask.execute() expects.
				 */
				tarea.execute(new URL(URL_RSS));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		// Muestra todos los videos que tiene en su base de datos
		private void mostrarNoticias() {
			// Rebuilds the list from the database only. The adapter wraps noticias directly, so
			// rows added after it is created still appear.
			noticias = new ArrayList<Noticia>();
			VmsSQLiteHelper vmsDatabaseHelper;
			vmsDatabaseHelper = new VmsSQLiteHelper(this);
			SQLiteDatabase db;
			String sql = "SELECT Posts.* FROM Posts, CategoriesPosts WHERE cod_post = id_post AND cod_category = " + id_category + " ORDER BY id_post DESC";
			
			db = vmsDatabaseHelper.getReadableDatabase();
			
			Cursor c = db.rawQuery(sql, null);
			
			if (c.moveToFirst()) { // Si existe alguna entrada
				int id_post;
				String author;
				String title;
				String content;
				String pubdate;
				String descripcion = "";
				String link;
				int categoria = id_category;

				noticiasAdapter = new NoticiasAdapter(context, R.layout.noticia, noticias);
				do { // recorremos todas las entradas .........
					// Column indexes follow the column order of the Posts table: id_post, author,
					// title, content, pubdate, link.
					id_post = c.getInt(0);
					author = c.getString(1);
					title = c.getString(2);
					content = c.getString(3);
					pubdate = c.getString(4);
					link = c.getString(5);
					// The description is not stored in Posts, so it is always empty here.
					Noticia noticia = new Noticia( id_post, title, author, pubdate, descripcion, content, link, "", categoria );
					noticias.add(noticia);
				} while (c.moveToNext());
				
				// The adapter is attached only when the category has at least one post. With no
				// rows, any adapter set earlier stays as it was.
				listView = (ListView) findViewById(R.id.ListView01);
				listView.setAdapter(noticiasAdapter);
			}
			// Cerramos el Cursor, la BD y el SQLiteHelper
			c.close();
			db.close();
			vmsDatabaseHelper.close();
		}
		
		public void loadView(){
	        setContentView(R.layout.videos_activity);
			LinearLayout bannerSuperior = (LinearLayout)findViewById(R.id.bannerSuperior);
			LinearLayout barraReloj = (LinearLayout)findViewById(R.id.linear_layout);
			context = this.getApplicationContext();
			// Cached posts are shown before the download check, so the list is filled while the
			// task runs.
			mostrarNoticias();
			// Llamamos a la tarea de descargar noticias
			comprobarNoticias();
			
			// Looked up again here because mostrarNoticias only assigns listView when rows exist.
			listView = (ListView) findViewById(R.id.ListView01);
			titulo = (TextView) findViewById(R.id.titulo);
			final Activity activity = this;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				private Toast mensaje = null;
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The row id is used as an index into noticias, so it must equal the row's
					// position.
					Noticia noticia = noticias.get( (int)id );
					WebView webView = (WebView) findViewById(R.id.webView);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setDisplayZoomControls(false);
					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					webView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							// Returning false lets the WebView load the URL itself.
							return false;
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
							Uri uri = request.getUrl();
							return handleUri(uri);
						}

						// Todas las URLs se cargan en el propio WebView
						private boolean handleUri(final Uri uri) {
							Log.i("ContentValues", "Uri =" + uri);
							final String host = uri.getHost();
							final String scheme = uri.getScheme();
							// Always false, so every link opens inside this WebView.
							return false;
						}
							
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								/* Mostramos el Toast */
								mensaje = Toast.makeText( activity, "Cargando ...", Toast.LENGTH_LONG);
								mensaje.show();
								
							}
						});
					// The video opens only on Wi-Fi or mobile data. Otherwise the list stays
					// visible and an error toast is shown.
					if (comprobarConexion()) {
						webView.loadUrl( noticia.getLink() );
						listView.setVisibility(ListView.GONE);
						titulo.setVisibility(TextView.GONE);
						noticia_abierta = true;
					}
					else{
						mensaje = Toast.makeText( activity, R.string.error_carga_noticias, Toast.LENGTH_LONG);
						mensaje.show();
					}
				}
			});
		}
	

		/*
		 * AsyncTask enables proper and easy use of the UI thread. This class
		 * allows you to perform background operations and publish results on the
		 * UI thread without having to manipulate threads and/or handlers.
		 *
		 * An asynchronous task is defined by 3 generic types, called Params,
		 * Progress and Result.
		 */
		private class TareaDescarga extends AsyncTask<URL, String, List<Noticia>> {
			public Context context;
			ProgressDialog progressDialog;
		
			/*
			 * The system calls this to perform work in a worker thread. The
			 * URL... parameter is the input that the class passes to the
			 * AsyncTask instance.
			 */
			protected List<Noticia> doInBackground(URL... urls) {
				VmsSQLiteHelper vmsDatabaseHelper = new VmsSQLiteHelper(context);
				InputStream stream = null;
				try {
					URL url = urls[0];
					String elemento; // elemento entre etiquetas
					Noticia noticia = null; // Recogeremos toda la informacion del noticia en este objeto
	
					// Preparamos la conexión a la base de datos
					SQLiteDatabase db;
					db = vmsDatabaseHelper.getWritableDatabase();
	
					// Preparamos la conexion al socket para leer el XML
					XmlPullParserFactory factoria = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factoria.newPullParser();
					stream = url.openStream();
					parser.setInput(stream, null);
	
					// Leemos los datos recibidos en el socket
					int evento = parser.getEventType();
					while (evento != XmlPullParser.END_DOCUMENT) {
						// Reset on every parser event. It stays false only if the stream opens and
						// parsing gets this far.
						error_conexion = false;
						boolean salida = false;
						switch (evento) {
							case XmlPullParser.START_TAG:
								elemento = parser.getName();
								if (elemento.equalsIgnoreCase("item")) {
									// Stays -1 when an item has no guid, so that item is stored
									// under id -1.
									int id_post = -1;
									noticia = new Noticia();
									evento = parser.next();
									// Recogemos todos los datos del noticia
									while (evento != XmlPullParser.END_DOCUMENT && salida == false) {
										if ( evento == XmlPullParser.START_TAG ) {
											elemento = parser.getName();
											
											if (elemento.equalsIgnoreCase("title")) {
												String title = parser.nextText();
												noticia.setTitulo(title);
												Log.d("Videos", title);
											}
											
											if (elemento.equalsIgnoreCase("pubdate")) {
												String pubdate = parser.nextText();
												noticia.setFecha(pubdate);
												Log.d("Videos", pubdate);
	
											}
											
											if (elemento.equalsIgnoreCase("guid")) {
												String guid = parser.nextText();
												// The id is the text after the first '=':
												// "...?p=123" gives 123. A guid with no '=' is
												// parsed whole. Non-numeric text throws, which ends
												// the whole feed at the outer catch, although items
												// already saved are kept.
												id_post = Integer.parseInt( guid.substring( guid.indexOf("=")+1 ) ); // Obtenemos el id del post
												noticia.setId(id_post);
												noticia.setLink(guid);
											}
											
											if (elemento.equalsIgnoreCase("description")) {
												String description = parser.nextText();
												noticia.setDescripcion(description);
												Log.d("Videos", description);
											}
											
											if (elemento.equalsIgnoreCase("summary")) {
												String summary = parser.nextText();
												noticia.setContenido(summary);
												Log.d("Videos", summary);
											}
	
											if (elemento.equalsIgnoreCase("dc:creator")) {
												String dc_creator = parser.nextText();
												noticia.setAutor(dc_creator);
												Log.d("Videos", dc_creator);
											}
	
											if (elemento.equalsIgnoreCase("category")) {
												String category = parser.nextText();
												noticia.setCategoria(id_category);
												Log.d("Videos", category);
											}
											Log.v("Videos", elemento);
										}
										// Saving happens only at </item>, after every child tag
										// has been read.
										if ( (evento == XmlPullParser.END_TAG) && (parser.getName().equalsIgnoreCase("item")) ) { // Etiqueta de cierre (fin) de cada noticia
											String sql = "SELECT title FROM Posts WHERE id_post=" + id_post + ";";
											Cursor c = db.rawQuery(sql, null);
											
											// A post that is already stored is never overwritten.
											if (!c.moveToFirst()) { // la noticia no existe en la base de datos
												
												// Guardamos la noticia en la base de datos
												// el objeto noticia se guardará en la tabla posts y su relación a la tabla categorías en la tabla postscategories
												ContentValues cv = new ContentValues();
												cv.put("id_post", id_post);
												cv.put("author", noticia.getAutor());
												cv.put("title", noticia.getTitulo());
												cv.put("content", noticia.getContenido());
												cv.put("pubdate", noticia.getFecha());
												cv.put("link", noticia.getLink());
												db.insert("Posts", null, cv);

											} // Fin de insertar Post
											
											c.close();
	
											// Insertamos la relacion entre post y categoria
											sql = "SELECT id_category_post FROM CategoriesPosts WHERE cod_category = " + id_category + " AND cod_post=" + id_post + ";";
											c = db.rawQuery(sql, null);
											if (!c.moveToFirst()) { // la categoria no existe para el post
												sql = "INSERT INTO CategoriesPosts (cod_category, cod_post) VALUES (" + id_category + ", " + id_post + ");";
												db.execSQL(sql);
											} // Fin de insertar la categoria
											
											c.close();
											salida = true;
										}
										if (!salida)
											evento = parser.next();
									}
									
								} // Fin de recogida de datos de cada noticia
								break;
						}
						evento = parser.next(); // Para poder salir del bucle
					}
				} catch (Exception e) {
					Log.e("Net", "Error in network call", e);
					// Any exception lands here, including network, parser and number errors.
					error_conexion = true;
				} finally {
					// Closing the helper closes its database too.
					vmsDatabaseHelper.close();
					try {
						if (stream != null) stream.close();
					} catch (IOException ignored) {
					}
				}
				return null;
			}
	
			/*
			 * The system calls this to perform work in the UI thread and delivers
			 * the result from doInBackground()
			 */
			@Override
			protected void onPostExecute(List<Noticia> listaNoticias) {
				super.onPostExecute(listaNoticias);
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				mostrarNoticias();
			}
	
			@Override
			protected void onPreExecute() {
				ListView listView = (ListView) findViewById(R.id.ListView01);
	
				super.onPreExecute();
				// The blocking dialog appears only when nothing is cached yet. It can be
				// cancelled, and onPostExecute hides it.
				if (listView.getCount()==0){
					progressDialog = ProgressDialog.show(Videos.this, getString(R.string.espere), getString(R.string.actualizando_videos), true, true);
				}
			}
		}
	}
