package com.evrato.vamosmisevilla;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Privacidad. Clase que contiene todo el codigo para la visualizacion del aviso legal.
 *
 */
public class Privacidad extends Activity {

   //
   // Variables globales
   //
   /** AdView para el banner superior de google ads */
   AdView adView;
   /** AdView para el banner superior de google ads */
   AdView adBannerSuperior;

   /**
    * OnCreate Override
    *
    * @param savedInstanceState Bundle
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.loadView();
   }

   /**
    * Evento Destroy Override
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      // onCreate calls loadView, which assigns mensaje in both branches, so it is set before any
      // of these callbacks run.
      mensaje.cancel();
   }

   /**
    * Evento Pause Override
    */
   @Override
   protected void onPause() {
      super.onPause();
      // Cancelled so a pending Toast does not stay on screen after leaving.
      mensaje.cancel();
   }

   /**
    * Metodo OnResume Override
    */
   @Override
   protected void onResume() {
      super.onResume();
      // onCreate already built the view, so a fresh start builds it twice; each call replaces the
      // layout and adds a new banner.
      this.loadView();
   }

   /**
    * Evento Stop Override
    */
   @Override
   protected void onStop() {
      super.onStop();
      mensaje.cancel();
   }
   //
   // Variables globales
   //
   /** Mensaje emergente de la actividad */
   private Toast mensaje = null;

   /**
    * Comprobar Conexion
    *
    * @return Metodo para comprobar la conexion a internet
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
    * Comprueba la disponibilidad real del acceso a Internet
    * 
    * @return boolean En caso exista acceso a Internet
    */
   protected Boolean conectadoWifi() {
      // Comprobacion conexion via WiFi
      ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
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
    * Comprueba la disponibilidad real del acceso a Internet
    * 
    * @return boolean En caso exista acceso a Internet
    */
   protected Boolean conectadoRedMovil() {
      // Comprobacion conexion via Red Movil
      ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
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
    * Escala inicial de zoom
    *
    * @param ancho Ancho de la pantalla
    * @return Escala de zoom segun la pantalla
    */
   private int getScale(int ancho) {
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      // Initial zoom in percent that fits a page ancho px wide to the screen, at 95%. Example:
      // width 720 and ancho 310 give 720 / 310 × 95 = 220.6, truncated to 220.
      Double val = new Double(width) / new Double(ancho);
      val = val * 95;
      return val.intValue();
   }

   /**
    * Carga la vista con los contenidos iniciales
    */
   public void loadView() {
      Privacidad activity;
      // Establece el layout desde el activity
      this.setContentView(R.layout.privacidad_activity);

      LinearLayout AviBannerSuperior = (LinearLayout) this.findViewById(R.id.bannerSuperior);

      // Carga el aviso legal desde la WEB y lo muestra
      final WebView webview = (WebView) findViewById(R.id.webView);
      webview.setPadding(0, 0, 0, 0);
      webview.setInitialScale(this.getScale(310));
      webview.getSettings().setJavaScriptEnabled(true);
      webview.getSettings().setLoadWithOverviewMode(true);
      webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
      // Prepara el adBannerSuperior del banner superior
      adBannerSuperior = new AdView(this);
      // Listener sobre el adBannerSuperior
      adBannerSuperior.setAdListener(new AdListener() {

         @Override
         public void onAdLoaded() {
            // The banner is shown only once an ad has loaded; a failed load hides it again.
            Privacidad.this.adBannerSuperior.setVisibility(View.VISIBLE);
         }

         public void onAdFailedToLoad(int errorCode) {
            Privacidad.this.adBannerSuperior.setVisibility(View.GONE);
         }
      });
      // Ocultar por defecto
      adBannerSuperior.setVisibility(View.GONE);
      // Tamaño standard
      adBannerSuperior.setAdSize(AdSize.SMART_BANNER);
      // Identificador
      adBannerSuperior.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      // Color de fondo
      adBannerSuperior.setBackgroundColor(Color.RED);
      adBannerSuperior.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
      // Prepara un nuevo AdRequest
      AdRequest adRequest = new AdRequest.Builder().build();
      if (adRequest != null) {
         // Carga el AdRequest en el adBannerSuperior
         adBannerSuperior.loadAd(adRequest);
         // Muestra la vista
         AviBannerSuperior.addView(adBannerSuperior);
      }
      activity = this;
      webview.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the last scale, 50, stays in effect. Returning false lets the WebView load the
            // link itself.
            view.setInitialScale(1);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
            view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            view.setScrollbarFadingEnabled(false);
            view.setInitialScale(50);
            return false;
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String cadena = "https://www.club-site.example/aviso-legal";
            // Any page outside the legal notice address is stopped, including links followed from
            // it.
            if (!url.startsWith(cadena)) {
               view.stopLoading();
            }
         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            // Any load error shows a short Toast; mensaje keeps it so onPause, onStop and
            // onDestroy can cancel it.
            mensaje = Toast.makeText(activity, R.string.errordered, Toast.LENGTH_SHORT);
            mensaje.show();
         }
      });
      // Carga el WEB
      if (this.comprobarConexion()) {
         // The page loads only with WiFi or mobile data; otherwise only the error Toast is shown.
         webview.loadUrl("https://www.club-site.example/aviso-legal");
         // Muestra mensaje de cargando WEB
         mensaje = Toast.makeText(this, "Cargando ...", Toast.LENGTH_LONG);
         mensaje.show();
      } else {
         // Muestra mensaje de error en carga WEB
         mensaje = Toast.makeText(this, R.string.errordered, Toast.LENGTH_LONG);
         mensaje.show();
      }
   }
}
