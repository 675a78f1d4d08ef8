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
 * Multimedia. Clase que contiene todo el codigo para la seccion Multimedia.
 *
 */
public class Multimedia extends Activity {
   //
   // Constantes
   //
   /** Identificador de la categoria dentro de la BBDD segun categoria */
   private static int id_category = 6;
   //
   // Variables globales
   //
   /** Adaptador del list view del listado de noticias */
   NoticiasAdapter noticiasAdapter;
   /** Contexto de la actividad */
   Context context;
   /** URL del RSS de la seccion */
   String URL_RSS;
   /** ArrayList de noticias */
   ArrayList<Noticia> noticias;
   /** Indicador general de error de conexion */
   public static boolean error_conexion = false;
   /** Tarea de descarga de noticias */
   TareaDescarga tarea;
   /** Lista de noticias */
   ListView listView;
   /** Titulo de la seccion */
   TextView titulo;
   /** Indicador de una noticia abierta */
   boolean noticia_abierta = false;

   /**
    * Evento OnCreate OVERRIDDEN
    *
    * @param savedInstanceState Bundle
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.loadView();
   }

   /**
    * Evento OnPause Override
    */
   @Override
   public void onPause() {
      // Pausing the WebView together with the activity stops its page work while the screen is in
      // the background.
      WebView webView = (WebView) findViewById(R.id.webView);
      super.onPause();
      webView.onPause();
   }

   /**
    * Evento OnResume Override
    */
   @Override
   public void onResume() {
      super.onResume();
      // Undoes the GONE set when a news item was opened, so the list shows again on return.
      listView.setVisibility(View.VISIBLE);
      titulo.setVisibility(View.VISIBLE);
      // Every branch ends in comprobarNoticias, since loadView calls it too. With error_conexion
      // set, it downloads whatever the age of the data. After an open news item, the layout is
      // rebuilt so the list replaces the page.
      if (error_conexion) {
         this.comprobarNoticias();
      } else {
         if (!noticia_abierta) {
            this.comprobarNoticias();
         } else {
            noticia_abierta = false;
            this.loadView();
         }
      }
      // Looked up after the branches because loadView may have replaced the layout, and the
      // WebView with it.
      WebView webView = (WebView) findViewById(R.id.webView);
      webView.onResume();
      webView.loadUrl(null);
   }

   /**
    * Lanza la descarga de la noticias
    */
   void lanzarDescargaNoticias() {
      // The feed address comes from resources. If it is not a valid URL, the error is only printed
      // and no download starts.
      this.URL_RSS = this.getString(R.string.url_rss_multimedia);
      // Descarga las noticias dentro de la tarea
      try {
         this.tarea = new TareaDescarga();
         // The task opens the database from its background thread through this context.
         this.tarea.context = this;
         this.tarea.execute(new URL(URL_RSS));
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }
   }

   /**
    * Metodo para comprobar la conexion a internet
    *
    * @return Boolean (true/false)
    */
   protected Boolean comprobarConexion() {
      // Comprobacion conexion via WiFi
      if (this.conectadoWifi()) {
         return true;
      }

      // Comprobacion conexion via Red Movil
      return this.conectadoRedMovil();
   }

   /**
    * Comprueba la fecha de las noticias para determinar si se deben actualizar
    */
   void comprobarNoticias() {
      Date date = new Date();
      // Seconds since the epoch, the unit kept in update_time.
      int fecha_actual = (int) (date.getTime() / 1000);
      VmsSQLiteHelper vmsdbh = new VmsSQLiteHelper(this);
      SQLiteDatabase db = vmsdbh.getReadableDatabase();
      Cursor c = db.rawQuery("SELECT update_time FROM Categories WHERE id_category = " + id_category, null);
      if (c.moveToFirst()) {
         // Refreshes when the stored time is more than 900 s (15 min) old or the last download
         // failed. Example: stored 1000 and now 1901 gives 901, so it downloads; at 1900 it does
         // not.
         if ((fecha_actual - c.getInt(0)) > 900 || error_conexion) {
            // La fecha de actualizacion es antigua, vuelve a actualizar los posts
            lanzarDescargaNoticias();
            // Actualiza la fecha de actualizacion
            Cursor cu = db.rawQuery("UPDATE Categories SET update_time = " + fecha_actual + " WHERE id_category = " + id_category, null);
            // The time is stored as soon as the task starts, not when it succeeds; a failure shows
            // up through error_conexion instead. Stepping the cursor is what runs the UPDATE,
            // since rawQuery only prepares it.
            cu.moveToFirst();
            cu.close();
         }
      } else {
         // La fecha de actualizacion es antigua, vuelve a actualizar los posts
         lanzarDescargaNoticias();
         // Actualiza la fecha de actualizacion
         Cursor cu = db.rawQuery("UPDATE Categories SET update_time = " + fecha_actual + " WHERE id_category = " + id_category, null);
         // With no Categories row for this category, the UPDATE changes nothing, so every later
         // check comes back here and downloads again.
         cu.moveToFirst();
         cu.close();
      }
      // Closed in reverse order of opening: cursor, database, then helper.
      c.close();
      db.close();
      vmsdbh.close();
   }

   /**
    * Conectado Red Movil
    *
    * @return Boolean (true/false) Indicador de Red Movil Disponible
    */
   protected Boolean conectadoRedMovil() {
      // Comprobacion conexion via Red Movil
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
         NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         if (netInfo != null) {
            if (netInfo.isConnected()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Conectado WiFi
    *
    * @return Boolean (true/false) Indicador de WiFi Disponible
    */
   protected Boolean conectadoWifi() {
      // Comprobacion conexion via WiFi
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
         NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         if (netInfo != null) {
            if (netInfo.isConnected()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Pinta las noticias de la lista
    */
   private void mostrarNoticias() {
      // Asignacion de noticias en el lisView
      this.noticias = new ArrayList<Noticia>();
      VmsSQLiteHelper vmsdbh = new VmsSQLiteHelper(this);
      SQLiteDatabase db = vmsdbh.getReadableDatabase();
      // Only posts linked to id_category, newest id first.
      Cursor cursor = db.rawQuery("SELECT Posts.* " + "FROM Posts, CategoriesPosts " + "WHERE cod_post = id_post AND cod_category = " + id_category
            + " ORDER BY id_post DESC", null);
      // With no rows, the adapter and the list view are left as they were.
      if (cursor.moveToFirst()) {
         // The adapter wraps the same list filled below, so rows added after this line are shown.
         this.noticiasAdapter = new NoticiasAdapter(context, R.layout.noticia, this.noticias);
         do {
            // Indices follow the Posts column order used when inserting: id_post, author, title,
            // content, pubdate, link. Description and image link are not stored and stay empty.
            Noticia noticia = new Noticia(cursor.getInt(0), cursor.getString(2), cursor.getString(1), cursor.getString(4), "", cursor.getString(3),
                  cursor.getString(5), "", id_category);
            this.noticias.add(noticia);
         } while (cursor.moveToNext());
         // Asignacion del adaptador a la lista
         listView = (ListView) findViewById(R.id.ListView01);
         listView.setAdapter(this.noticiasAdapter);
      }
      cursor.close();
      db.close();
      vmsdbh.close();
   }

   /**
    * Carga la vista con los contenidos iniciales
    */
   public void loadView() {
      Multimedia activity;

      // Establece el layout desde el activity
      this.setContentView(R.layout.multimedia_activity);
      LinearLayout AviBannerSuperior = (LinearLayout) this.findViewById(R.id.bannerSuperior);
      LinearLayout ll = (LinearLayout) this.findViewById(R.id.linear_layout);

      // Set before mostrarNoticias, which hands it to the adapter for inflating rows. Cached posts
      // are shown first; comprobarNoticias then downloads if they are stale.
      this.context = this.getApplicationContext();

      // Muestra las noticias
      this.mostrarNoticias();

      // Descarga las noticias
      this.comprobarNoticias();

      // Asigna el listener de lista de noticias
      this.listView = (ListView) this.findViewById(R.id.ListView01);
      // listView and titulo are assigned here even when the database gave no posts, because
      // onResume and the click handler use them.
      this.titulo = (TextView) this.findViewById(R.id.titulo);

      activity = this;
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         private Toast mensaje = null;

         public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // ArrayAdapter reports the position as the item id, so id indexes noticias directly.
            Noticia noticia = Multimedia.this.noticias.get((int) id);
            WebView webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(new WebViewClient() {
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  // Older callback: every link is loaded inside this WebView rather than handed
                  // elsewhere.
                  view.loadUrl(url);
                  return true;
               }

               @Override
               public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                  // handleUri always returns false, so on this path the WebView loads the link
                  // itself.
                  return handleUri(request.getUrl());
               }

               private boolean handleUri(final Uri uri) {
                  final String host = uri.getHost();
                  final String scheme = uri.getScheme();
                  return false;
               }

               @Override
               public void onPageStarted(WebView view, String url, Bitmap favicon) {
                  // A new Toast is made on every page start; only the last one is kept in mensaje.
                  mensaje = Toast.makeText(activity, "Cargando ...", Toast.LENGTH_LONG);
                  mensaje.show();
               }
            });
            // The page opens only with WiFi or mobile data. Hiding list and title leaves the
            // WebView visible, and noticia_abierta tells onResume to rebuild the list.
            if (Multimedia.this.comprobarConexion()) {
               webView.loadUrl(noticia.getLink());
               Multimedia.this.listView.setVisibility(View.GONE);
               Multimedia.this.titulo.setVisibility(View.GONE);
               Multimedia.this.noticia_abierta = true;
            } else {
               mensaje = Toast.makeText(activity, R.string.error_carga_noticias, Toast.LENGTH_LONG);
               mensaje.show();
            }
         }
      });
   }

   /**
    * Clase de descarga de noticias. Hereda de ASyncTask
    *
    */
   private class TareaDescarga extends AsyncTask<URL, String, List<Noticia>> {

      /** Contexto dentro de la clase de descarga */
      public Context context;
      /** ProgressDialog de descarga de noticias */
      ProgressDialog progressDialog;

      /**
       * Downloads the RSS feed, stores new posts in Posts and links them to id_category; the UI
       * reads them back from the database.
       */
      @Override
      protected List<Noticia> doInBackground(URL... url) {
         VmsSQLiteHelper vmsdbh = new VmsSQLiteHelper(this.context);
         InputStream stream = null;
         try {
            // Only the first URL is used.
            URL feed = url[0];

            SQLiteDatabase db = vmsdbh.getWritableDatabase();

            // Prepara la factory de parser xml
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            // Prepara las clases xml parser
            XmlPullParser xpp = factory.newPullParser();

            // Asigna el flujo del RSS al parser
            stream = feed.openStream();
            xpp.setInput(stream, null);

            // Iterador para el parser xml
            int eventType = xpp.getEventType();

            // Parsea el xml
            while (eventType != XmlPullParser.END_DOCUMENT) {
               // Cleared on every parse event and set again in the catch block, so a completed
               // parse clears an earlier failure and any exception sets it again.
               error_conexion = false;
               if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("item")) {
                  // Bloque item encontrado en xml, crea un objeto Noticia
                  int id = -1;
                  Noticia noticia = new Noticia();
                  // Avanza al siguiente evento del item actual en el xml
                  eventType = xpp.next();
                  boolean finitem = false;
                  // Recorre todo el item actual del xml
                  while (eventType != XmlPullParser.END_DOCUMENT && !finitem) {
                     if (eventType == XmlPullParser.START_TAG) {
                        // Entra en un tag del xml
                        String tag = xpp.getName();
                        if (tag.equalsIgnoreCase("title")) {
                           // Titulo de la noticia
                           String title = xpp.nextText();
                           noticia.setTitulo(title);
                           Log.d("Multimedia", title);
                        }
                        if (tag.equalsIgnoreCase("pubdate")) {
                           // Fecha y Hora de publicacion de la noticia
                           String fecha = xpp.nextText();
                           noticia.setFecha(fecha);
                           Log.d("Multimedia", fecha);
                        }
                        if (tag.equalsIgnoreCase("link")) {
                           // Link con la informacion completa de la noticia
                           String link = xpp.nextText();
                           noticia.setLink(link);
                        }
                        if (tag.equalsIgnoreCase("guid")) {
                           // Identificador unico de la noticia
                           String guid = xpp.nextText();
                           // The id is the text after the first '='; for example "...?p=123" gives
                           // 123. A guid without a number after it throws, which ends the whole
                           // parse in the catch below.
                           id = Integer.parseInt(guid.substring(guid.indexOf("=") + 1));
                           noticia.setId(id);
                        }
                        if (tag.equalsIgnoreCase("description")) {
                           // Descripcion de la noticia
                           String descripcion = xpp.nextText();
                           noticia.setDescripcion(descripcion);
                           Log.d("Multimedia", descripcion);
                        }
                        if (tag.equalsIgnoreCase("content")) {
                           // Contenido de la noticia
                           String contenido = xpp.nextText();
                           noticia.setContenido(contenido);
                           Log.d("Multimedia", contenido);
                        }
                        if (tag.equalsIgnoreCase("dc:creator")) {
                           // Autor de la noticia
                           String autor = xpp.nextText();
                           noticia.setAutor(autor);
                           Log.d("Multimedia", autor);
                        }
                        if (tag.equalsIgnoreCase("category")) {
                           // Categoria de la noticia
                           String categoria = xpp.nextText();
                           // Stores id_category, not the feed's category text, which is only
                           // logged.
                           noticia.setCategoria(id_category);
                           Log.d("Multimedia", categoria);
                        }
                        Log.v("Multimedia", tag);
                     } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
                        // Final del Bloque item en xml
                        // Comprueba que la noticia exista ya en la BBDD
                        Cursor cursor = db.rawQuery("SELECT title FROM Posts WHERE id_post=" + id + ";", null);
                        if (!cursor.moveToFirst()) {
                           // La noticia aun no existe en la BBDD
                           // Crea un registro y anadelo a la BBDD
                           ContentValues nuevoRegistro = new ContentValues();
                           nuevoRegistro.put("id_post", id);
                           nuevoRegistro.put("author", noticia.getAutor());
                           nuevoRegistro.put("title", noticia.getTitulo());
                           nuevoRegistro.put("content", noticia.getContenido());
                           nuevoRegistro.put("pubdate", noticia.getFecha());
                           nuevoRegistro.put("link", noticia.getLink());
                           db.insert("Posts", null, nuevoRegistro);
                        }
                        cursor.close();
                        // Comprueba que la noticia tenga ya esta categoria en la BBDD
                        Cursor c = db.rawQuery("SELECT id_category_post" + " FROM CategoriesPosts WHERE cod_category = " + id_category
                        + " AND cod_post=" + id + ";", null);
                        // A post already saved under another category only gains the link to this
                        // one.
                        if (!c.moveToFirst()) {
                           // No tiene esta categoria, asignala en la BBDD
                           db.execSQL("INSERT INTO CategoriesPosts (cod_category, cod_post)" + " VALUES (" + id_category + ", " + id + ");");
                        }
                        c.close();
                        // Ends the inner loop; the outer loop then reads on past this item.
                        finitem = true;
                     }
                     // Avanza al siguiente evento del item actual en el xml
                     if (!finitem) {
                        eventType = xpp.next();
                     }
                  }
               }
               // Avanza al siguiente evento del bloque actual en el xml
               eventType = xpp.next();
            }
         } catch (Exception e) {
            Log.e("Net", "Error in network call", e);
            error_conexion = true;
         } finally {
            // Closing the helper closes its database too.
            vmsdbh.close();
            try {
               if (stream != null) stream.close();
            } catch (IOException ignored) {
            }
         }
         // The result is not used; onPostExecute reads the posts back from the database.
         return null;
      }

      @Override
      protected void onPreExecute() {
         ListView listView = (ListView) findViewById(R.id.ListView01);
         super.onPreExecute();
         // The progress dialog only appears while the list is still empty, on the first load.
         if (listView.getCount() == 0) {
            // primera vez ...
            this.progressDialog = ProgressDialog.show(Multimedia.this, Multimedia.this.getString(R.string.espere), Multimedia.this.getString(R.string.actualizando_multimedia), true,
                  true);
         }
      }

      @Override
      protected void onPostExecute(List<Noticia> result) {
         super.onPostExecute(result);
         if (this.progressDialog != null) {
            this.progressDialog.dismiss();
         }
         // Runs on the UI thread, so the list can be rebuilt here.
         Multimedia.this.mostrarNoticias();
      }
   }
}
