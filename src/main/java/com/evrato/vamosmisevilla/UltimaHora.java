/*
 * Shows the latest-news list for one fixed category, read from a local SQLite cache of the Posts
 * and CategoriesPosts tables. comprobarNoticias compares the category's stored update_time with
 * the current time and starts a TareaDescarga when the data is over 900 seconds old, is missing,
 * or the last download failed. The task parses the RSS feed off the UI thread, inserts only posts
 * and category links not already stored, and then calls mostrarNoticias to rebuild the list from
 * the database. Tapping an item opens its link in a WebView in the same layout and hides the list.
 * The noticia_abierta flag then makes onResume rebuild the whole view. The static error_conexion
 * flag, written by the task, forces the next check to download again.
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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UltimaHora extends Activity {

	/**
	 * Every query, insert and stored post in this screen is keyed on this category id.
	 */
	private static int id_category = 2;

	Context context;
	TareaDescarga tarea;
	ListView listView;
	ArrayList<Noticia> noticias;
	NoticiasAdapter noticiasAdapter;
	TextView titulo;
	/**
	 * Set when an article is loaded into the WebView. onResume clears it and re-inflates the
	 * layout instead of only checking for news.
	 */
	boolean noticia_abierta = false;
	String URL_RSS;

	/**
	 * Set true by the download task on any exception and cleared once parsing starts. While true,
	 * onResume and comprobarNoticias download again whatever the stored age.
	 */
	public static boolean error_conexion;

	AdView adView;

	// INIT ACTIVITY
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadView();
	}

	@Override
	public void onPause() {
		WebView webAux = (WebView) findViewById(R.id.webView);



		super.onPause(); // Always call the superclass method first

		webAux.onPause();
	}

	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		listView.setVisibility(View.VISIBLE);
		titulo.setVisibility(View.VISIBLE);
		// With an error pending, or with no article open, only the freshness check runs. When an
		// article was open, loadView rebuilds the screen, and it also runs the check itself.
		if(error_conexion)
		{
			comprobarNoticias();
		}else{
			if(!noticia_abierta)
			{
				comprobarNoticias();
			}else{
				noticia_abierta=false;
				loadView();
			}

		}
				WebView webAux = (WebView) findViewById(R.id.webView);
		webAux.onResume();
		webAux.loadUrl(null);



	}

	/**
	 * Wi-Fi is checked first and mobile data only when Wi-Fi is down. It returns false only when
	 * neither is connected.
	 */
	protected Boolean comprobarConexion() {
		boolean wifi, red_movil;

		wifi = conectadoWifi();
		if (wifi)
			return true;
		else
			red_movil = conectadoRedMovil();
		if (red_movil)
			return true;
		else
			return false;
	}

		/*
		 * Compruba la tabla de categorias para saber cuanto tiempo hace que se
		 * actualizaron los datos, si han pasado mas de 15 minutos entonces se
		 * actualiza, sino se leeran los datos de la base de datos
		 */
		void comprobarNoticias() {
			// Seconds since the epoch, the same unit as the stored update_time.
			int timestamp_actual = (int) (new Date().getTime() / 1000);

			VmsSQLiteHelper vmsh = new VmsSQLiteHelper(this);
			SQLiteDatabase bd = vmsh.getReadableDatabase();

			Cursor c = bd.rawQuery(
					"SELECT update_time FROM Categories WHERE id_category = "
							+ id_category, null);

			// The timestamp is written as soon as the task is launched, not when it finishes. So a
			// second call within 900 s does nothing unless error_conexion is set. For example, a
			// stored value of 1000 with a current value of 1901 gives 901 > 900, which downloads;
			// 1900 does not.
			if (!c.moveToFirst()) {
				// No tenemos en BD la informacion y por tanto se descarga
				lanzarDescargaNoticias();
				//actualizamos el update_time de la categoria y ponemos el timestamp actual
				bd.execSQL("UPDATE Categories SET update_time = "
						+ timestamp_actual + " WHERE id_category = "
						+ id_category);

			} else if (((timestamp_actual - c.getInt(0)) > 900)
					|| (error_conexion)) {
				// Hay más de 15 minutos o tenemos el flag error_conexion y por
				// tanto se descarga
				lanzarDescargaNoticias();
				//actualizamos el update_time de la categoria y ponemos el timestamp actual
				bd.execSQL("UPDATE Categories SET update_time = "
						+ timestamp_actual + " WHERE id_category = "
						+ id_category);
			}
			// Cursor, database and helper are closed on every path, whether or not a download was
			// started.
			c.close();
			bd.close();
			vmsh.close();


	}

	protected Boolean conectadoRedMovil() {
		ConnectivityManager ConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or NetworkInfo counts as not connected.
		if (ConnMgr != null) {
			NetworkInfo NetInfo = ConnMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (NetInfo != null && NetInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	protected Boolean conectadoWifi() {
		ConnectivityManager ConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (ConnMgr != null) {
			NetworkInfo NetInfo = ConnMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (NetInfo != null && NetInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	void lanzarDescargaNoticias() {
		// A malformed URL is only printed. No task starts and error_conexion keeps its previous
		// value.
		URL_RSS = getString(R.string.url_rss_ultima_hora);

		try {
			tarea = new TareaDescarga();
			// The task needs a Context to open its own database helper on the background thread.
			tarea.context = this;
			tarea.execute(new URL(URL_RSS));
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}

	private class TareaDescarga extends
			AsyncTask<URL, String, List<Noticia>> {

		public Context context;
		ProgressDialog progressDialog;

		@Override
		protected List<Noticia> doInBackground(URL... params) {
			VmsSQLiteHelper vmsh = new VmsSQLiteHelper(context);
			InputStream stream = null;

			try {

				// Only the first URL passed to execute is used.
				URL vms = params[0];

				SQLiteDatabase bd = vmsh.getWritableDatabase();

				// Create a new instance of the Pull Parser
				XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
						.newInstance();
				XmlPullParser myParser = xmlFactoryObject.newPullParser();

				// Obtenemos el fichero mediante una conexión
				stream = vms.openStream();
				myParser.setInput(stream, null);

				// Start parsing the XML file
				int eventType = myParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// Cleared on each pass of the outer loop. It is therefore false once parsing
					// begins and is set back to true only by the catch block.
					error_conexion = false;
					// Si comienza una etiqueta item
					if (eventType == XmlPullParser.START_TAG
							&& myParser.getName().equalsIgnoreCase("item")) {
						// It stays -1 when an item has no guid, and the item is then stored and
						// linked under id_post -1.
						int _id = -1;
						Noticia auxiliar = new Noticia();
						boolean exit = false;

						// Avanzamos hasta el siguiente elemento
						eventType = myParser.next();

						while (eventType != XmlPullParser.END_DOCUMENT
								&& !exit) {

							// Para cada etiqueta se guarda el valor
							if (eventType == XmlPullParser.START_TAG) {
								String label = myParser.getName();

								if (label.equalsIgnoreCase("title")) {
									String titulo = myParser.nextText();
									auxiliar.setTitulo(titulo);
									Log.d("UltimaHora", titulo);
								}
								if (label.equalsIgnoreCase("pubdate")) {
									String fecha = myParser.nextText();
									auxiliar.setFecha(fecha);
									Log.d("UltimaHora", fecha);
								}
								if (label.equalsIgnoreCase("link")) {
									String link = myParser.nextText();

									auxiliar.setLink(link);
								}
								if (label.equalsIgnoreCase("guid")) {
									String guid = myParser.nextText();
									// The id is the text after the first '=', so a guid ending in
									// "p=1234" gives 1234. Without '=', indexOf returns -1 and the
									// whole guid is parsed. A non-numeric id throws
									// NumberFormatException, which ends the whole parse in the
									// catch block below.
									int posicion = guid.indexOf("=");
									String id = guid.substring(posicion + 1);
									int id_numerico = Integer
											.parseInt(id);
									_id = id_numerico;
									auxiliar.setId(id_numerico);
								}
								if (label.equalsIgnoreCase("description")) {
									String descripcion = myParser
											.nextText();
									auxiliar.setDescripcion(descripcion);
									Log.d("UltimaHora", descripcion);
								}
								if (label.equalsIgnoreCase("content")) {
									String contenido = myParser.nextText();
									auxiliar.setContenido(contenido);
									Log.d("UltimaHora", contenido);
								}
								if (label.equalsIgnoreCase("dc:creator")) {
									String creator = myParser.nextText();
									auxiliar.setAutor(creator);
									Log.d("UltimaHora", creator);
								}
								// The feed's category text is only logged; the post is always
								// filed under id_category.
								if (label.equalsIgnoreCase("category")) {
									String category = myParser.nextText();
									auxiliar.setCategoria(id_category);
									Log.d("UltimaHora", category);
								}
								Log.v("UltimaHora", label);

							} else

							if ((eventType == XmlPullParser.END_TAG)
									&& (myParser.getName()
											.equalsIgnoreCase("item"))) {
								// The item's closing tag ends the inner loop, and the collected
								// fields are stored right away.
								exit = true;

								// Buscamos que no haya otro post con el mismo id
								// para almacenarla solo en caso afirmativo
								Cursor c = bd.rawQuery(
										"SELECT title FROM Posts WHERE id_post="
												+ _id + ";", null);

								// A post is inserted only when its id is not yet in Posts, so
								// re-reading the same feed adds no duplicates. The description is
								// not stored.
								if (!c.moveToFirst()) {
									ContentValues posts = new ContentValues();
									posts.put("id_post", _id);
									posts.put("author", auxiliar.getAutor());
									posts.put("title", auxiliar.getTitulo());
									posts.put("content", auxiliar.getContenido());
									posts.put("pubdate", auxiliar.getFecha());
									posts.put("link", auxiliar.getLink());
									bd.insert("Posts", null, posts);
								}


						c.close();
								c = bd.rawQuery(
										"SELECT id_category_post FROM CategoriesPosts WHERE cod_category = "
												+ id_category
												+ " AND cod_post="
												+ _id
												+ ";", null);

								// The category link is likewise added once per post, so a post
								// already cached under this category is not linked twice.
								if (!c.moveToFirst()) {
									bd.execSQL("INSERT INTO CategoriesPosts (cod_category, cod_post) VALUES ("+id_category+", "+_id+");");
								}
							c.close();

							}
							// nextText() leaves the parser on the element's END_TAG; next() moves
							// past it. The item's own end tag is left to the outer next().
							if (!exit)
								eventType = myParser.next();
						}
					}
					// Moves past the item's end tag or any event outside an item.
					eventType = myParser.next();
				}
			} catch (Exception e) {
				// Network, XML, number and database errors all end up here. Posts already inserted
				// before the failure stay in the database.
				Log.e("Net", "Error in network call", e);
				error_conexion = true;

			} finally {
				// Closing the helper closes its database too.
				vmsh.close();
				try {
					if (stream != null) stream.close();
				} catch (IOException ignored) {
				}
			}
			// The result is always null; onPostExecute ignores it and rereads the database.
			return null;
		}

		@Override
		protected void onPreExecute() {
			ListView listView = (ListView) findViewById(R.id.ListView01);

			super.onPreExecute();
			// The progress dialog appears only when the list is empty, that is, when nothing was
			// cached yet. The last argument lets the user cancel it.
			if (listView.getCount() == 0) {
				progressDialog = ProgressDialog.show(UltimaHora.this,
						getString(R.string.espere),
						getString(R.string.actualizando_ultima_hora),
						true, true);
			}
		}

		@Override
		protected void onPostExecute(List<Noticia> result) {
			super.onPostExecute(result);
			// The dialog is null when the list already had rows.
			if (progressDialog != null)
				progressDialog.dismiss();

			// Runs on the UI thread even after a failure, so cached posts are still shown.
			mostrarNoticias();

		}

	}

	private void mostrarNoticias() {

		noticias = new ArrayList<Noticia>();

		VmsSQLiteHelper vmsh = new VmsSQLiteHelper(this);
		SQLiteDatabase bd = vmsh.getReadableDatabase();

		// Posts are joined to their category links and listed with the highest id first. The
		// getInt(0) to getString(5) calls read Posts.* by position, so they rely on the table's
		// column order being id_post, author, title, content, pubdate, link.
		Cursor c = bd.rawQuery(
				"SELECT Posts.* FROM Posts, CategoriesPosts WHERE cod_post = id_post AND cod_category = "
				+ id_category+" ORDER BY id_post DESC", null);

		// With no rows, no new adapter is set, and whatever the list showed before stays.
		if (c.moveToFirst()) {
			// The adapter is built over the same noticias list that the loop below fills.
			noticiasAdapter = new NoticiasAdapter(context,
					R.layout.noticia, noticias);
			do {
				int _id = c.getInt(0);
				String author = c.getString(1);
				String title = c.getString(2);
				String content = c.getString(3);
				String pubdate = c.getString(4);
				String link = c.getString(5);

				Noticia item = new Noticia(_id, title, author, pubdate, "", content, link, "", id_category);
				noticias.add(item);
			} while (c.moveToNext());

			listView = (ListView) findViewById(R.id.ListView01);
			listView.setAdapter(noticiasAdapter);

		}

		c.close();
		bd.close();
		vmsh.close();



	}

	public void loadView() {
		// Re-inflating replaces every view, which is why the list, title and banner references are
		// fetched again below.
		setContentView(R.layout.ultima_hora_activity);
		UltimaHora activity = this;

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_layout);

		final AdManagerAdView adBannerSuperior = findViewById(R.id.bannerSuperior);

		// Set before mostrarNoticias, which passes it to the adapter.
		context = getApplicationContext();
		// Cached posts are shown first; comprobarNoticias may then refresh them in the background.
		mostrarNoticias();
		comprobarNoticias();

		AdManagerAdRequest adBannerSuperiorRequest = AdBuilder.buildRequest();

		adBannerSuperior.loadAd(adBannerSuperiorRequest);

		listView = (ListView) findViewById(R.id.ListView01);
		titulo = (TextView) findViewById(R.id.titulo);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Toast mensaje = null;

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Noticia item = noticias.get((int) id);


				WebView webAux = (WebView) findViewById(R.id.webView);
				webAux.getSettings().setJavaScriptEnabled(true);
				webAux.getSettings().setBuiltInZoomControls(true);
				webAux.getSettings().setDisplayZoomControls(false);

				// The banner stays hidden until loadView re-inflates the layout.
				adBannerSuperior.setVisibility(View.GONE);

				webAux.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Every link followed through this older overload loads in the same
						// WebView.
						view.loadUrl(url);
						return true;
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
						return handleUri(request.getUrl());
					}

					private boolean handleUri(final Uri uri) {
						final String host = uri.getHost();
						final String scheme = uri.getScheme();
						// Returning false lets the WebView load every request itself.
						return false;
					}
					
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// A new toast appears each time a page starts, and onPageFinished cancels
						// the last one.
						mensaje = Toast.makeText(activity,
								"Cargando ...", Toast.LENGTH_LONG);
						mensaje.show();
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						mensaje.cancel();
					}
				});

				// Without Wi-Fi or mobile data, the list stays visible and only an error toast is
				// shown.
				if (comprobarConexion()) {

					webAux.loadUrl(item.getLink());

					listView.setVisibility(View.GONE);
					titulo.setVisibility(View.GONE);
					noticia_abierta=true;
				} else {
					mensaje = Toast.makeText(UltimaHora.this,
							R.string.error_carga_noticias, Toast.LENGTH_LONG);
					mensaje.show();
				}

			}
		});
	}






	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
