/*
 * Shows a news list for one category from a local SQLite cache and refreshes that cache from an
 * RSS feed in the background. loadView fills the list from the Posts and CategoriesPosts tables,
 * then comprobarNoticias starts a TareaDescarga download when the stored update_time is more than
 * 900 seconds old, has no row, or the last download failed. The task parses each item, inserts
 * posts and category links not yet stored, and when it finishes rereads the tables into the list.
 * Tapping a row opens the story's link in the WebView and hides the list. The static
 * error_conexion and the noticia_abierta flag decide what onResume does next.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Actualidad extends Activity {
	/**
	 * Category whose posts this screen lists. It keys the update_time row in Categories and the
	 * links in CategoriesPosts.
	 */
	private static int id_category = 1;
	/**
	 * Set true when a download throws, and reset to false once parsing reaches the feed's events.
	 * While it is true, comprobarNoticias downloads whatever the 900-second window says. Being
	 * static, it outlives this activity instance.
	 */
	public static boolean error_conexion = false;
    /**
     * True after a tap has loaded a story into the WebView, so the next onResume rebuilds the view
     * with loadView instead of leaving the WebView shown.
     */
    boolean noticia_abierta = false;
	
	String URL_RSS;
	
	TextView titulo;
	
	Context context;
	
	TareaDescarga tarea;
	
	NoticiasAdapter noticiasAdapter;
	
	ArrayList<Noticia> noticias;
	ListView listView;
    /** RequestQueue for request */
    RequestQueue requestQueue;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
        // Create the Volley request queue
        requestQueue = Volley.newRequestQueue(this);

        loadView();
    }
    @Override
    public void onPause(){
        WebView webView = (WebView) findViewById(R.id.webView);
        super.onPause();

        webView.onPause();
    }
    @Override
    public void onResume(){

        super.onResume();

        listView.setVisibility(View.VISIBLE);
        titulo.setVisibility(View.VISIBLE);

        // Right after onCreate this runs again, but loadView has just written a fresh update_time,
        // so no second download starts unless error_conexion is true. After a failed download,
        // every resume retries.
        if(error_conexion){
            comprobarNoticias();
        }else {
            if (!noticia_abierta){
                comprobarNoticias();
            }else{
                // A story was open. Reinflating the layout drops the WebView's page and shows the
                // cached list again, and loadView also checks for new posts.
                noticia_abierta = false;
                loadView();
            }
        }
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.onResume();
        webView.loadUrl(null);
    }
    /**
     * Wi-Fi is tried first, and the mobile network only when Wi-Fi is not connected.
     */
    protected Boolean comprobarConexion() {

        if (conectadoWifi()) {

            return true;
        } else {

            return conectadoRedMovil();

        }

    }

    /*Metodo para saber si dispone de acceso wifi*/
    protected Boolean conectadoWifi() {

        ConnectivityManager connectivityManager = (ConnectivityManager)

                getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when the connectivity service or the Wi-Fi network info is unavailable, as
        // well as when Wi-Fi is simply not connected.
        if (connectivityManager != null) {

            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (netInfo != null) {

                if (netInfo.isConnected()) {

                    return true;
                }

            }

        }

        return false;

    }

    /*Metodo para saber si dispone de acceso a la red movil. */
    protected Boolean conectadoRedMovil() {

        ConnectivityManager connectivityManager = (ConnectivityManager)

                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (netInfo != null) {

                if (netInfo.isConnected()) {

                    return true;
                }

            }

        }

        return false;
    }
    void comprobarNoticias(){
        // Current time in whole seconds, the same unit as the stored update_time. For example, a
        // stored 1000 and a current 1901 give a difference of 901, which exceeds 900 and triggers
        // a download.
        int currentTimestamp = (int) (new Date().getTime() / 1000);

        int timestampDifference;
        VmsSQLiteHelper vmsdbh = new VmsSQLiteHelper(this);
        SQLiteDatabase db = vmsdbh.getReadableDatabase();
        Cursor cProfile = db.rawQuery(
                "SELECT update_time " +
                        "FROM Categories WHERE id_category = " + id_category, null);

        // With no row for this category no refresh has been recorded, so the else branch downloads
        // unconditionally.
        if(cProfile.moveToFirst()){
            timestampDifference = currentTimestamp - cProfile.getInt(0);

            // update_time is written as soon as the download starts, not when it succeeds; a
            // failed download is retried through error_conexion instead. The UPDATE goes through
            // rawQuery, so moving the cursor is what makes the statement run.
            if (timestampDifference > 900 || error_conexion == true){
                lanzarDescargaNoticias();
                Cursor cUpdate = db.rawQuery(
                        "UPDATE Categories " +
                                "SET " +
                                "update_time = " + currentTimestamp + " " +
                                "WHERE " +
                                "id_category = " + id_category, null);
                cUpdate.moveToFirst();
                cUpdate.close();
            }
        }else{
            lanzarDescargaNoticias();
            // Without a matching Categories row this UPDATE changes nothing, so such a category
            // downloads on every check.
            Cursor cUpdate = db.rawQuery(
                    "UPDATE Categories " +
                            "SET " +
                            "update_time = " + currentTimestamp + " " +
                            "WHERE " +
                            "id_category = " + id_category, null);
            cUpdate.moveToFirst();
            cUpdate.close();
        }
        cProfile.close();

        db.close();
        vmsdbh.close();
    }

    /**
     * Starts one TareaDescarga per call, with the URL taken from string resources. A malformed
     * value only prints the stack trace, and nothing is downloaded.
     */
    void lanzarDescargaNoticias(){
        URL_RSS = getString(R.string.url_rss_actualidad);

        try {

            tarea = new TareaDescarga();

            tarea.context = this;

            tarea.execute(new URL(URL_RSS));

        } catch (MalformedURLException error) {

            error.printStackTrace();
        }
    }

    /**
     * Rebuilds noticias from the cache, newest id_post first, by joining Posts to CategoriesPosts
     * on the post id for this category.
     */
    private void mostrarNoticias(){
    	noticias = new ArrayList<Noticia>();
    	
    	VmsSQLiteHelper vmsdbh = new VmsSQLiteHelper(this);
        SQLiteDatabase db = vmsdbh.getReadableDatabase();

        Cursor cListaPosts = db.rawQuery(
                "SELECT Posts.* " +
            	"FROM Posts, CategoriesPosts " +
            	"WHERE cod_post = id_post AND cod_category = " + id_category + " " +
            	"ORDER BY id_post DESC", null);

        // With no rows no adapter is built, and the list view keeps whatever adapter it already
        // had.
        if (cListaPosts.moveToFirst()) {
        	noticiasAdapter = new NoticiasAdapter(context, R.layout.noticia, noticias);
        	
        	int id_post;
        	String content;
        	String pubdate;
        	String link;
        	String title;
        	String author;
        	
        	do{
        		// Columns are read by position from Posts.*, so this depends on the Posts table's
        		// column order. Index 3 is the content.
        		id_post = cListaPosts.getInt(0);
                author = cListaPosts.getString(1);
        		title = cListaPosts.getString(2);
                content = cListaPosts.getString(3);
        		pubdate = cListaPosts.getString(4);
        		link = cListaPosts.getString(5);

        		Noticia noticia = new Noticia(id_post, title, author, pubdate, "", content, link, "", id_category);
        		noticias.add(noticia);
        		
        	} while (cListaPosts.moveToNext());

            listView = (ListView) findViewById(R.id.ListView01);
            listView.setAdapter(noticiasAdapter);
        }

        cListaPosts.close();
        db.close();
        vmsdbh.close();
    }
    
    /*Clase que realiza la descarga y parsea noticias en local*/
    private class TareaDescarga extends AsyncTask<URL, String, List<Noticia>> {

        /**
         * Created only when the list is empty at start, so onPostExecute checks it for null.
         */
        ProgressDialog progressDialog;

  	  	public Context context;
    	
		/**
		 * Runs off the main thread. The result is always null, because onPostExecute reads the
		 * stored rows rather than a returned list.
		 */
		@Override
		/*Tarea de descarga de noticias en segundo plano.*/
		protected List<Noticia> doInBackground(URL... urls) {
			 VmsSQLiteHelper vmsdbh = new VmsSQLiteHelper(context);
			 InputStream stream = null;
			 try {
				 URL url = urls[0];
				 
		         SQLiteDatabase db = vmsdbh.getWritableDatabase();

				 /*Obtenemos la fabrica de parsers XML*/
	             XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

	             /*Obtenemos la instancia parser XML para poder parsear el objeto.*/

	             XmlPullParser xpp = factory.newPullParser();

	            /*Seteamos el fichero XML que vamos a parsear y obtenemos el stream*/

	             stream = url.openStream();
	             xpp.setInput(stream, null);

	             /*Variables de control, una para controlar el recorrido del nodo y otra para controlar la salida del bucle*/
	             
	             int eventType; 
	             eventType = xpp.getEventType();
	             
	             int id_post;
	             
	             boolean done = false;
	             
	             /*Bucle de recorrido del nodo*/
	             Noticia noti;

	             while (eventType != XmlPullParser.END_DOCUMENT) {
	            	// Reaching this loop means the stream opened and parsing began, so an earlier
	            	// failure flag is cleared; a later exception sets it again.
	            	error_conexion = false;

	            	if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("item")) {
	            		id_post = -1;
	            		noti = new Noticia();
	               
	            		eventType = xpp.next();
	            		done = false;
	               
	            		while(eventType != XmlPullParser.END_DOCUMENT && !done){

	            			switch(eventType){

	                   		 	case XmlPullParser.START_TAG:

                               // Each matched tag is read with nextText, which leaves the parser
                               // on that tag's END_TAG. That END_TAG is not item, so the next pass
                               // just moves on.
                               String name = xpp.getName();
                               if (name.equalsIgnoreCase("title")) {
                                    String titulo = xpp.nextText();
                                    noti.setTitulo(titulo);
                                    Log.d("Actualidad", titulo);
                               }

                               if(name.equalsIgnoreCase("pubdate")){
                                   String pubdate = xpp.nextText();
                                   noti.setFecha(pubdate);
                                   Log.d("Actualidad", pubdate);
                               }

                               if(name.equalsIgnoreCase("guid")){
                                   String guid = xpp.nextText();
                                   // The post id is the text after the first '=' in the guid; a
                                   // guid ending in "id=42" gives 42. With no '=', indexOf returns
                                   // -1 and the whole guid is parsed, so non-numeric text throws,
                                   // ends the parse and sets error_conexion.
                                   id_post = Integer.parseInt(guid.substring(guid.indexOf("=") + 1));
                                   noti.setId(id_post);
                                   noti.setLink(guid);
                               }
                               // The description is kept on the object only and is never written
                               // to Posts.
                               if(name.equalsIgnoreCase("description")){
                            	   String descripcion = xpp.nextText();
                                   noti.setDescripcion(descripcion);
                            	   Log.d("Actualidad", descripcion);
                			   }
                               // The summary text is what gets stored in the content column.
                               if(name.equalsIgnoreCase("summary")){
                                   String contenido = xpp.nextText();
                                   noti.setContenido(contenido);
                                   Log.d("Actualidad", contenido);
                               }
                               if(name.equalsIgnoreCase("dc:creator")){
                                   String autor = xpp.nextText();
                                   noti.setAutor(autor);
                                   Log.d("Actualidad", autor);
                               }
                               // The item's own category text is only logged; every post is filed
                               // under id_category.
                               if(name.equalsIgnoreCase("category")){
                                   String category = xpp.nextText();
                                   noti.setCategoria(id_category);
                                   Log.d("Actualidad", category);
                			   }
                               Log.v("Actualidad", name);

	            			    	break;

	                   		 	case XmlPullParser.END_TAG:

                               // At the item's end its post is stored if absent. An item without a
                               // guid keeps id_post -1.
                               if(xpp.getName().equalsIgnoreCase("item")) {
                                   String mSelectionClause = "id_post=" + String.valueOf(id_post) + ";";
                                   Cursor cComprobarPost = db.rawQuery("SELECT title FROM Posts WHERE " + mSelectionClause, null);

                                   // Existing ids are left as they are, so a story already cached
                                   // keeps its first stored title and content.
                                   if (!cComprobarPost.moveToFirst()) {
                                       ContentValues values = new ContentValues();
                                       values.put("id_post", id_post);
                                       values.put("author", noti.getAutor());
                                       values.put("title", noti.getTitulo());
                                       values.put("content", noti.getContenido());
                                       values.put("pubdate", noti.getFecha());
                                       values.put("link", noti.getLink());

                                       db.insert("Posts", null, values);
                                   }
                                   cComprobarPost.close();

                                   Cursor cComprobarCategoryPost = db.rawQuery(
                                           "SELECT id_category_post " +
                                                   "FROM CategoriesPosts " +
                                                   "WHERE cod_category = " + id_category + " AND cod_post=" + id_post + ";", null);

                                   // The category link is checked separately, so a post already
                                   // cached under another category still gets linked to this one.
                                   if (!cComprobarCategoryPost.moveToFirst()) {
                                       db.execSQL("INSERT INTO CategoriesPosts (cod_category, cod_post) VALUES (" + id_category + ", " + id_post + ");");
                                   }
                                   cComprobarCategoryPost.close();
                                   // done stops the inner loop without advancing, and the outer
                                   // loop's next() then moves past this END_TAG.
                                   done = true;
                               }
                                break;
				    			default:
					    			break;
	            			}
	            			if (!done) eventType = xpp.next();
	            		}
	            	}
	            	eventType = xpp.next();
	             }

	         }catch (Exception e) {
	             Log.e("Net","Error in network call", e);
	             // Any failure, from opening the URL to a bad guid, lands here. Items stored
	             // before the failure stay in the cache.
	             error_conexion = true;
	         } finally {
	             // Closing the helper closes its database too.
	             vmsdbh.close();
	             try {
	                 if (stream != null) stream.close();
	             } catch (IOException ignored) {
	             }
	         }

			return null;
		 }

		/**
		 * Runs on the main thread inside execute(), after loadView has shown any cached posts. The
		 * indeterminate, cancelable dialog therefore appears only while the cache is empty.
		 */
		@Override
		protected void onPreExecute() {

			ListView listView = (ListView) findViewById(R.id.ListView01);

            super.onPreExecute();
            // Only show the progress dialog while the list is still empty
            if(listView.getCount() == 0) {

                progressDialog = ProgressDialog.show(Actualidad.this, getString(R.string.espere), getString(R.string.actualizando_actualidad), true, true);
            }

        }

		/**
		 * Runs on the main thread after success and failure alike, so the list is refreshed from
		 * whatever the cache now holds.
		 */
		@Override
		protected void onPostExecute(List<Noticia> noticias) {
			super.onPostExecute(noticias);
            if(progressDialog != null)
			    progressDialog.dismiss();
    		mostrarNoticias();
		}

    }

    /**
     * Inflating the layout replaces every view, so listView and titulo are looked up again
     * afterwards. mostrarNoticias runs before comprobarNoticias so that cached posts are already
     * listed when the task checks whether to show its dialog.
     */
    public void loadView(){
        setContentView(R.layout.actualidad_activity);
        LinearLayout bannerSuperior = (LinearLayout) findViewById(R.id.bannerSuperior);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_layout);

        context = getApplicationContext();

        mostrarNoticias();
        comprobarNoticias();

        listView = (ListView) findViewById(R.id.ListView01);

        titulo = (TextView)findViewById(R.id.titulo);
        final Actualidad activity = this;

	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Noticia noticia = noticias.get((int) id);
				WebView webView = (WebView) findViewById(R.id.webView);
				webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);

                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                webView.setWebViewClient(new WebViewClient(){
                private Toast mensaje = null ;

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                    // Older platform versions call this String overload, which loads the URL
                    // itself and returns false. Newer versions call the WebResourceRequest
                    // overload below, which only logs and lets the WebView load the page.
                    webView.loadUrl(url);
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    return handleUri(request.getUrl());
                }

                private boolean handleUri(Uri uri){
                    Log.i("ContentValues", "Uri =" + uri);
                    String host = uri.getHost();
                    String scheme = uri.getScheme();

                    return false;
                }

                /* se ejecuta al principio de correr la pagina WEB
                se muestra una ventana de mensaje de carga
                */
                    @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        mensaje = Toast.makeText(activity, "Cargando ...", Toast.LENGTH_LONG) ;
                        mensaje.show() ;

                    }

                });

				// Without a connection the list stays visible, only a toast is shown, and
				// noticia_abierta stays false.
				if (comprobarConexion()) {
					webView.loadUrl(noticia.getLink());
					listView.setVisibility(View.GONE);
					titulo.setVisibility(View.GONE);
                    noticia_abierta = true;
				} else {
					Toast mensaje;
					mensaje = Toast.makeText(activity, R.string.error_carga_noticias, Toast.LENGTH_LONG);
					mensaje.show();
				}
			}
	    });
    }
}
