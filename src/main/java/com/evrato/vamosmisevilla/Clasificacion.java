/*
 * Shows one fixed web page in a WebView, loading it only when Wi-Fi or mobile data is connected
 * and showing an error toast otherwise. loadView builds the view on creation and again on every
 * resume, so the page is reloaded each time the activity returns. The WebView client stops any
 * page whose address does not start with that page's, and shows a toast on load errors. The last
 * toast shown is kept in mensaje so that pause, stop and destroy can cancel it.
 */
package com.evrato.vamosmisevilla;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Clasificacion extends Activity {

	TextView titulo;

	/**
	 * Both branches of loadView assign this, so it is not null by the time onPause, onStop or
	 * onDestroy cancel it. A later error toast replaces it.
	 */
	private Toast mensaje = null ;

	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		loadView();

   	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	mensaje.cancel();
    }

    @Override
	protected void onPause() {
		super.onPause();
    	mensaje.cancel();
	}

    /**
     * Reinflates the layout and reloads the page. Because onCreate also calls loadView, the page
     * is requested twice on first start.
     */
    @Override
	protected void onResume() {
		super.onResume();
		loadView();
	}
    
    @Override
   	protected void onStop() {
   		super.onStop();
   		mensaje.cancel();
   	}
    
    /*Metodo para saber si disponer acceso a la red mediante WIFI o red móvil*/
    protected Boolean comprobarConexion() {

        // Wi-Fi is tried first, and the mobile network only when Wi-Fi is not connected.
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

    /**
     * Returns the screen width divided by the given width, times 95, truncated. A 1080-pixel
     * screen with width 310 gives 1080/310 ≈ 3.484, times 95 ≈ 330.97, so 330, which
     * setInitialScale reads as a percentage.
     */
    private int getScale(int width){
		
		
		
		//GET THE WIDTH OF THE SCREEN
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay(); 
		int screenWidth = display.getWidth(); 
		
		Double val = new Double(screenWidth);
		val = val/new Double(width);
		val = val * 95;
		return val.intValue();
	} 
    
    public void loadView() {

		setContentView(R.layout.clasificacion_activity);
		final LinearLayout bannerSuperior = (LinearLayout) findViewById(R.id.bannerSuperior);

		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_layout);

		titulo = (TextView)findViewById(R.id.titulo);
		titulo.setVisibility(View.VISIBLE);

		WebView webView = (WebView) findViewById(R.id.webView);
		final Clasificacion activity = this;

		/*PADDING DE LA CLASIFICACIÓN*/
		webView.setPadding(0, 0, 0, 0);
		webView.setInitialScale(getScale(310));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient(){
			/*Al ir a los enlaces ajusta la escala, los ajustes y las barras de scroll de la vista*/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link itself. The scale is set to 1 and
				// then to 50, so 50 is the one that stays.
				view.setInitialScale(1);
				view.getSettings().setJavaScriptEnabled(true);
				view.getSettings().setLoadWithOverviewMode(true);
				view.getSettings().setUseWideViewPort(true);
				view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				view.setScrollbarFadingEnabled(false);
				view.setInitialScale(50);
				return false;
			}

			/* se ejecuta al principio de correr la pagina WEB
			se detiene la carga de cualquier pagina distinta de la clasificacion
			*/
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Any page whose URL does not begin with the one loaded in loadView is stopped as
				// soon as it starts, so followed links do not navigate away.
				if (!url.startsWith("https://www.liga-tabla.example/clasificacion.html")) {
					view.stopLoading();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mensaje = Toast.makeText(activity, R.string.errordered, Toast.LENGTH_SHORT) ;
				mensaje.show() ;
			}

		});

		// Without a connection nothing is loaded and only the network error toast appears.
		if (comprobarConexion()) {
			webView.loadUrl("https://www.liga-tabla.example/clasificacion.html");
        	mensaje = Toast.makeText(this, "Cargando ...", Toast.LENGTH_LONG) ;
        	mensaje.show() ;
		} else {
			mensaje = Toast.makeText(this, R.string.errordered, Toast.LENGTH_LONG) ;
            mensaje.show();
		}
        
	}
}
