/*
 * Hosts the app's sections as tabs and picks which tab set and tab to open from the "seccion"
 * intent extra. Two tab sets share one TabHost: openTabPage1 builds five tabs whose last one,
 * labelled More, swaps in the second set, and openTabPage2 builds six tabs whose first one,
 * labelled return, swaps back. Each builder clears the host before adding tabs, styles every tab
 * and installs click listeners. The tab indices used in onCreate and in the listeners must
 * therefore match the order in which tabs are added.
 */
package com.evrato.vamosmisevilla;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class MainActivity extends TabActivity{
	
	/**
	 * Shared by both tab builders and by their click listeners, which read it when a tab is
	 * tapped; each builder reassigns it from getTabHost.
	 */
	TabHost tabHost = null;
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
				
		
		setContentView(R.layout.main_activity);
		
		

		
	    LinearLayout layout=(LinearLayout)findViewById(R.id.linear_layout);
	   
	    

	    // With no extra, the Actualidad tab (index 1) of the first set opens.
	    if (getIntent().hasExtra("seccion")) {
	    	Bundle extras = getIntent().getExtras();
	    	String seccion = extras.getString("seccion");
	    	// A null value becomes empty so that the contains checks below can run. An empty
	    	// string matches none of them and falls to the last branch, Última Hora.
	    	if (seccion == null) {
	    		seccion = "";
	    	}
	    	
	    	// Checks run in order and use contains, so the first keyword found anywhere in the
	    	// value wins. For example, "guia" opens set two at index 2, the Guia tab, and a value
	    	// holding both "actualidad" and "videos" opens Actualidad. "more" opens Clasificacion
	    	// in set two, and "return" behaves like "actualidad".
	    	if (seccion.contains("actualidad")) {
	    		openTabPage1(1);
	    	} else if (seccion.contains("clasificacion")) {
	    		openTabPage2(1);
	    	} else if (seccion.contains("fichajes")) {
	    		openTabPage1(3);
	    	} else if (seccion.contains("guasa")) {
	    		openTabPage2(3);
	    	} else if (seccion.contains("guia")) {
	    		openTabPage2(2);
	    	} else if (seccion.contains("multimedia")) {
	    		openTabPage2(4);
	    	} else if (seccion.contains("ultima hora")) {
	    		openTabPage1(0);    	
	    	} else if (seccion.contains("videos")) {
	    		openTabPage1(2);  
	    	} else if (seccion.contains("more")) {
	    		openTabPage2(1);   
	    	} else if (seccion.contains("return")) {
	    		openTabPage1(1);   
	    	} else {
	    		openTabPage1(0);
	    	}
	        	
	    } else {
	    	openTabPage1(1);
	    }
	     
	    
	  }
	
	
		
	/**
	 * When test is true a plain request is built. Otherwise the npa extra, set to "1", is added to
	 * the AdMob adapter's network extras before building.
	 */
	private void initializeAds(boolean test) {
		if (test) {

	        AdRequest request = new AdRequest.Builder().build();
		} else {
			// Create the extras and add the npa keyword
	        Bundle extras = new Bundle();
	        
          	extras.putString("npa","1");
            
	        // Add the bundle to to your request.
	        AdRequest request = new AdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extras)
			.build();
		}
	
	}

	
    
	
	
	/**
	 * Builds the first set (Última Hora 0, Actualidad 1, Vídeos 2, Fichajes 3, More 4) and then
	 * selects tab i.
	 */
	protected void openTabPage1(int i) {

	    tabHost = getTabHost();
		
	    // Clearing first is needed because both builders reuse the same host; without it,
	    // switching sets would append the new tabs after the old ones.
	    tabHost.clearAllTabs();
		
		
		// crea un objeto Resources para sacar recursos
	    // ayuda a poner iconos en pestañas

		
	    Resources res = getResources();
			
		/** añade icono tabulador 1*/
		
		Intent intent = new Intent().setClass(MainActivity.this, UltimaHora.class);	    
		TabHost.TabSpec spec = tabHost.newTabSpec("UltimaHora")
		    .setIndicator("Última Hora", res.getDrawable(R.drawable.ic_ultimahora))
		    .setContent(intent);
				
		tabHost.addTab(spec);
		
	  
		
		Intent intent2 = new Intent().setClass(MainActivity.this, Actualidad.class);
		TabHost.TabSpec spec2 = tabHost.newTabSpec("Actualidad")
		    .setIndicator("Actualidad", res.getDrawable(R.drawable.ic_actualidad))
		    .setContent(intent2);
		
		tabHost.addTab(spec2);
		
			
		Intent intent3 = new Intent().setClass(MainActivity.this, Videos.class);
		TabHost.TabSpec spec3 = tabHost.newTabSpec("Videos")
		    .setIndicator("Vídeos", res.getDrawable(R.drawable.ic_videos))
		    .setContent(intent3);
		
		tabHost.addTab(spec3);

			
	    Intent intent4 = new Intent().setClass(MainActivity.this, Fichajes.class);
	    TabHost.TabSpec spec4 = tabHost.newTabSpec("Fichajes")
	        .setIndicator("Fichajes", res.getDrawable(R.drawable.ic_fichajes))
	        .setContent(intent4);
	    
	    tabHost.addTab(spec4);
	    
	      
	    Intent intent6 = new Intent().setClass(MainActivity.this, Clasificacion.class);
	    // The More tab has Clasificacion as its content, but its click listener below swaps in the
	    // second set instead of selecting this tab.
	    TabHost.TabSpec spec6 = tabHost.newTabSpec("Clasificion")
	        .setIndicator("More", res.getDrawable(R.drawable.ic_more))
	        .setContent(intent6);
	    
	    tabHost.addTab(spec6);
	    tabHost.setCurrentTab(i);
	      
	    // poner colores a las pestañas
	
	    for(int j=0;j<5;j++)
	    {
	        // The loop bound of 5 equals the number of tabs added above, so adding or removing a
	        // tab means changing it; otherwise getChildAt returns null for a missing index.
	        tabHost.getTabWidget().getChildAt(j).setBackgroundColor(Color.LTGRAY);
	        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(j).findViewById(android.R.id.title);
	        tv.setTextColor(Color.BLACK);
	        tv.setTextSize(9);
	    }
	      
	
	    // These listeners replace the widget's own tab click handling. Selecting another tab first
	    // and then the tapped one makes the host register a change even when the tapped tab is
	    // already current, so its content is switched to again.
	    getTabWidget().getChildAt(0).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	            tabHost.setCurrentTab(4);
	            tabHost.setCurrentTab(0);
	        }
	    });
	    
	    getTabWidget().getChildAt(1).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	            tabHost.setCurrentTab(0);
	            tabHost.setCurrentTab(1);
	        }
	    });
	    
	    getTabWidget().getChildAt(2).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	            tabHost.setCurrentTab(0);
	            tabHost.setCurrentTab(2);
	        }
	    });
	    
	    getTabWidget().getChildAt(3).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	            tabHost.setCurrentTab(0);
	            tabHost.setCurrentTab(3);
	        }
	    });
	    
	    
	          
	    // Tapping More rebuilds the host with the second set, opening Clasificacion at index 1.
	    getTabWidget().getChildAt(4).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	        	openTabPage2(1);
	        }
	    });
	    
	        
	 }
	
		
	
	
	/**
	 * Builds the second set (return 0, which shows Última Hora as its content; Clasificacion 1;
	 * GuiaTVSFC 2; Guasa 3; Multimedia 4; Privacidad 5) and then selects tab i.
	 */
	protected void openTabPage2(int i) {

	    tabHost = getTabHost();
	    tabHost.clearAllTabs();

	    // crea un objeto Resources para sacar recursos
	    // ayuda a poner iconos en pestañas
	    Resources res = getResources();
	      
	    // añade contenido pestaña 1 por código
		
		Intent intent = new Intent().setClass(MainActivity.this, UltimaHora.class);	    
		TabHost.TabSpec spec = tabHost.newTabSpec("Return")
		    .setIndicator("return", res.getDrawable(R.drawable.ic_return))
		    .setContent(intent);
				
		tabHost.addTab(spec);
		  
	      
	    // añade contenido pestaña 2 por código
	    Intent intent2 = new Intent().setClass(MainActivity.this, Clasificacion.class);
	    TabHost.TabSpec spec2 = tabHost.newTabSpec("Clasificacion")
	        .setIndicator("Clasificacion", res.getDrawable(R.drawable.ic_clasificacion))
	        .setContent(intent2);
	    tabHost.addTab(spec2);
	      
	    // añade contenido pestaña 3 por código
	    Intent intent3 = new Intent().setClass(MainActivity.this, Guia.class);
	    TabHost.TabSpec spec3 = tabHost.newTabSpec("Guia")
	        .setIndicator("GuiaTVSFC", res.getDrawable(R.drawable.ic_guia))
	        .setContent(intent3);
	    tabHost.addTab(spec3);
	      
	    // añade contenido pestaña 4 por código
	    Intent intent4 = new Intent().setClass(MainActivity.this, Guasa.class);
	    TabHost.TabSpec spec4 = tabHost.newTabSpec("Guasa")
	        .setIndicator("Guasa", res.getDrawable(R.drawable.ic_guasa))
	        .setContent(intent4);
	    tabHost.addTab(spec4);
	    
	    // añade contenido pestaña 5 por código
	    Intent intent5 = new Intent().setClass(MainActivity.this, Multimedia.class);
	    TabHost.TabSpec spec5 = tabHost.newTabSpec("Multimedia")
	        .setIndicator("Multimedia", res.getDrawable(R.drawable.ic_multimedia))
	        .setContent(intent5);
	    tabHost.addTab(spec5);
	    
	    // añade contenido pestaña 6 por código
	    Intent intent6 = new Intent().setClass(MainActivity.this, Privacidad.class);
	    TabHost.TabSpec spec6 = tabHost.newTabSpec("Privacidad")
	        .setIndicator("Privacidad", res.getDrawable(R.drawable.ic_privacidad))
	        .setContent(intent6);
	    tabHost.addTab(spec6);
	    
	      
	    // indicamos la pestaña que se abre
	    tabHost.setCurrentTab(i);    
	      
	    // poner colores a las pestañas
	
	    for(int j=0;j<6;j++)
	    {
	        // The loop runs over six indices, one per tab added above; the same rule on the bound
	        // applies as for the first set.
	        tabHost.getTabWidget().getChildAt(j).setBackgroundColor(Color.LTGRAY);
	        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(j).findViewById(android.R.id.title);
	        tv.setTextColor(Color.BLACK);
	        tv.setTextSize(9);
	    
	    }
	      
	    // Tapping return swaps back to the first set on Actualidad, index 1, rather than on Última
	    // Hora.
	    getTabWidget().getChildAt(0).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	        	openTabPage1(1);
	        }
	    });
	    
	    
	    // Uses the same pattern of selecting another tab and then the tapped one, with a
	    // neighbouring tab as the other index.
	    getTabWidget().getChildAt(1).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {  	        	
	            tabHost.setCurrentTab(2);
	            tabHost.setCurrentTab(1);
	        }
	    });
	    
	    getTabWidget().getChildAt(2).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	            tabHost.setCurrentTab(1);
	            tabHost.setCurrentTab(2);
	        }
	    });
	    
	    getTabWidget().getChildAt(3).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {  
	            tabHost.setCurrentTab(2);
	            tabHost.setCurrentTab(3);
	        }
	    });
	    
	    getTabWidget().getChildAt(4).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	            tabHost.setCurrentTab(3);
	            tabHost.setCurrentTab(4);
	        }
	    });
	          
	    getTabWidget().getChildAt(5).setOnClickListener(new OnClickListener() {
	        public void onClick(View v) { 
	            tabHost.setCurrentTab(4);
	            tabHost.setCurrentTab(5);
	        }
	    });
	
	}
    
}
