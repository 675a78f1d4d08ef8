/*
 * Each of the three web screens, Clasificacion, Guia and Privacidad, must load one fixed page with
 * JavaScript enabled, show only that page, toast on load errors and when offline, and cancel its
 * toast on pause; Privacidad also has its ad banner hidden. DetalleNoticia and NoticiaAlertDialog
 * must show the post passed in their intent extras. The shared screen checks run in one helper,
 * which leaves the device offline once it ends.
 */
package com.evrato.vamosmisevilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** The three web pages and the two screens that show one post. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The Robolectric application, used to build views and intents and to read the string
     * resources that the toasts are compared with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A WebView that records whether a page load was stopped. */
    private static final class StopRecorder extends WebView {
        boolean stopped;

        StopRecorder(Context context) {
            super(context);
        }

        @Override
        public void stopLoading() {
            stopped = true;
        }
    }

    /**
     * Runs against a fresh screen while the device is still online, then builds a second instance
     * offline; the offline part must stay last because Waits.setOnline(false) affects every screen
     * built after it.
     */
    private void showsOnlyItsPage(Class<? extends Activity> screen, String page) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        WebView webView = controller.get().findViewById(R.id.webView);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Set-up alone must already have shown the loading toast.
        assertEquals("Cargando ...", ShadowToast.getTextOfLatestToast());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client is driven by hand on a separate recorder view: a start on the screen's own
        // URL is let through, while a start on any other URL must call stopLoading.
        StopRecorder other = new StopRecorder(context);
        client.onPageStarted(other, page, null);
        assertFalse(other.stopped);
        client.onPageStarted(other, "https://elsewhere.example/", null);
        assertTrue(other.stopped);

        // A host lookup error must replace the loading toast with the errordered text, and pausing
        // the screen must cancel that latest toast.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", page);
        assertEquals(context.getString(R.string.errordered), ShadowToast.getTextOfLatestToast());
        controller.pause();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

        Waits.setOnline(false);
        // With no network the screen loads no URL at all and shows errordered instead.
        WebView offline = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.webView);
        assertNull(shadowOf(offline).getLastLoadedUrl());
        assertEquals(context.getString(R.string.errordered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clasificacionShowsTheStandings() {
        showsOnlyItsPage(Clasificacion.class, "https://www.liga-tabla.example/clasificacion.html");
    }

    @Test
    public void guiaShowsTheTvGuide() {
        showsOnlyItsPage(Guia.class, "https://www.futbolapp.example/guiatv.html");
    }

    @Test
    public void privacidadShowsTheLegalNoticeUnderAHiddenBanner() {
        // The banner's first child is an AdView that starts GONE; the AdView stub's loadAd does
        // nothing, so no ad ever loads to show it.
        Activity privacidad = Robolectric.buildActivity(Privacidad.class).setup().get();
        ViewGroup banner = privacidad.findViewById(R.id.bannerSuperior);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());

        showsOnlyItsPage(Privacidad.class, "https://www.club-site.example/aviso-legal");
    }

    @Test
    public void detalleNoticiaShowsThePostAndItsButtonClosesIt() {
        Intent intent = new Intent(context, DetalleNoticia.class)
                .putExtra("titulo", "Victoria en casa").putExtra("contenido", "El Sevilla gana 2-0.");
        Activity detalle = Robolectric.buildActivity(DetalleNoticia.class, intent).setup().get();
        TextView titulo = detalle.findViewById(R.id.txtTitulo);
        TextView contenido = detalle.findViewById(R.id.txtContenido);
        assertEquals("Victoria en casa", titulo.getText().toString());
        assertEquals("El Sevilla gana 2-0.", contenido.getText().toString());

        ((ViewGroup) contenido.getParent()).getChildAt(2).performClick();

        // The third child of the content view's parent is taken as the close button; clicking it
        // must finish the activity.
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void noticiaAlertDialogShowsThePostWithALinkToIt() {
        // The description holds an HTML entity and a percent sign, so the check can show that both
        // reach the page unchanged.
        Intent intent = new Intent(context, NoticiaAlertDialog.class).putExtra("titulo", "Fichaje cerrado")
                .putExtra("autor", "Ana").putExtra("fecha", "martes, 10 de junio de 2003")
                .putExtra("descripcion", "<p>Llega un central por 20&#8364;, el 100%.</p>")
                .putExtra("link", "https://vms.example/?p=7");
        Activity articulo = Robolectric.buildActivity(NoticiaAlertDialog.class, intent).setup().get();

        assertEquals("Fichaje cerrado", ((TextView) articulo.findViewById(R.id.titulo)).getText().toString());
        // The author line is "Por ", the author, ", " and the date.
        assertEquals("Por Ana, martes, 10 de junio de 2003",
                ((TextView) articulo.findViewById(R.id.autor_fecha)).getText().toString());
        // The post is loaded as base64 data; once decoded it must begin with the description
        // verbatim, followed by a style block, and end with a "Ver Noticia" paragraph linking to
        // the post.
        ShadowWebView.LoadData data = shadowOf((WebView) articulo.findViewById(R.id.texto)).getLastLoadData();
        assertEquals("base64", data.encoding);
        String html = new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<p>Llega un central por 20&#8364;, el 100%.</p><style>a{color:red;"));
        assertTrue(html.endsWith("<p><a href='https://vms.example/?p=7'>Ver Noticia</a></p>"));
    }
}
