/*
 * Shows a single web page, the TV guide, inside a WebView and keeps browsing pinned to it.
 * loadView inflates the layout, configures the WebView and its client, checks for Wi-Fi or mobile
 * connectivity, and then either loads the page or shows an error toast. It runs from both onCreate
 * and onResume, so each return to the foreground rebuilds the view. The latest toast is kept in
 * mensaje so that pause, stop and destroy can cancel it.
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

public class Guia extends Activity {

	/**
	 * Holds the most recently shown toast. loadView and the page error callback overwrite it, and
	 * the lifecycle methods cancel it.
	 */
	private Toast mensaje = null;
	
    TextView titulo;
  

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

     
     
     // Metodos para comprobar la conexion
 	protected Boolean comprobarConexion(){
 		// Wi-Fi is checked first, and the mobile network is queried only when Wi-Fi is not
 		// connected, so the result is true if either one is connected.
 		Boolean conexionWifi = false;
 		
 		conexionWifi = conectadoWifi();
 		
 		if (conexionWifi == true){
 			return true;
 		} else {
 			conexionWifi = conectadoRedMovil();
 			return conexionWifi;
 		}		
 	}
 	
 	/**Verficar si existe conexion a una red movil**/
 	protected Boolean conectadoRedMovil() {
 	    
 		Boolean redMovil = false;
 		// A missing connectivity service, missing mobile network info, or a mobile network that
 		// exists but is not connected all leave the result false.
 		ConnectivityManager ConManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 	    
 	    if (ConManager != null){
 		    NetworkInfo NetInfo = ConManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
 		    if (NetInfo != null){
 		    	if (NetInfo.isConnected()) {
 		    		redMovil = true;
 		    	}
 		    }
 	    }
 	    return redMovil;
 	}
 	
 	
 	
 	/**Verficar si existe conexion a una red wifi**/
 	protected Boolean conectadoWifi() {
 	    
 	    Boolean wifi = false;
 		// Same checks as the mobile case, applied to the Wi-Fi network type.
 		ConnectivityManager ConManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 	    
 	    if (ConManager != null){
 	    	NetworkInfo NetInfo = ConManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
 		    if (NetInfo != null){
 		    	if (NetInfo.isConnected()){
 		    		wifi = true;
 		    	}
 		    }
 	    }
 	    
 	    return wifi;
 	}
 	
 /**
  * Returns the percentage scale at which content w pixels wide spans 95 percent of the display
  * width; e.g. a 600-pixel display and w of 300 give 600/300 = 2.0, times 95 = 190.
  */
 private int getScale(int w) {
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        
        int widthVar = display.getWidth();
        
        // Dividing as Double keeps the fraction until intValue truncates it, e.g. 720/300 = 2.4,
        // times 95 = 228.
        Double val = new Double(widthVar) / new Double(w);
        
        val = val * 95;
        
        return val.intValue();
        
    }

 
	public void loadView() {

        
        // Inflating the layout again on each call replaces the previous views, so every view below
        // is looked up and configured afresh.
        setContentView(R.layout.guia_activity);
        
        LinearLayout LinearLayoutBannerSuperior=(LinearLayout)findViewById(R.id.bannerSuperior);     
    	
    	LinearLayout LinearLayout=(LinearLayout)findViewById(R.id.linear_layout);
    	
    	titulo = (TextView) findViewById(R.id.titulo);
    	
    	titulo.setVisibility(View.VISIBLE);

        WebView webView = (WebView) findViewById(R.id.webView);
       
        webView.setPadding(0, 0, 0, 0);
        // Starts the page zoomed so that a 300-pixel-wide area spans about 95 percent of the
        // screen width.
        webView.setInitialScale(getScale(300));

        
        webView.getSettings().setJavaScriptEnabled(true);        
        webView.getSettings().setLoadWithOverviewMode(true);        
        webView.getSettings().setBuiltInZoomControls(true);       
        
        
        
        final Activity activity = this;

        webView.setWebViewClient(new WebViewClient() {
        	
        	@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// siempre se vuelve a cargar la guia
        		view.loadUrl("https://www.futbolapp.example/guiatv.html");
        		// Returning true keeps the WebView from loading the tapped URL over the guide.
        		return true;
		    }
        	
        	
        	@Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {           	
           	// Any page load whose URL does not start with the guide's address is stopped as soon
           	// as it begins.
           	if (!url.startsWith("https://www.futbolapp.example/guiatv.html")) {                     
           		view.stopLoading();	    		
           	} 
           }           
       	
            @SuppressWarnings("deprecation")
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {            	
            					
            	// A load error replaces mensaje with a short error toast, so the lifecycle methods
            	// cancel this toast rather than the loading one.
            	mensaje = Toast.makeText(activity, R.string.errordered, Toast.LENGTH_SHORT);
			    mensaje.show();
				
            }
        });
              
	
		// Without Wi-Fi or mobile connectivity the page is never requested, and only the error
		// toast appears.
		if (comprobarConexion()) {   
			webView.loadUrl("https://www.futbolapp.example/guiatv.html");
			
			mensaje = Toast.makeText(Guia.this, "Cargando ...", Toast.LENGTH_LONG);
			mensaje.show();
		} else {
			mensaje = Toast.makeText(Guia.this, R.string.errordered, Toast.LENGTH_LONG);
			mensaje.show();
		}
		
	}
}
