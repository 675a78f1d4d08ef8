/*
 * Robolectric tests of the six news section activities, fed by a local FeedServer that serves RSS
 * files written into a temporary folder. Each Section value pairs an activity with its "seccion"
 * name, feed file, database category id, progress message and link rule. A test writes a feed,
 * opens the activity and awaits its download task. It then reads results back from the list view,
 * from the SQLite tables, and from private fields and methods reached by reflection. Before each
 * test every section's static error_conexion flag is cleared and a fresh server started; after it,
 * downloads are awaited and the server stopped.
 */
package com.evrato.vamosmisevilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rssfeeds.FeedServer;

/** The six news sections, fed by the stand-in feed server on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class NewsSectionsTest {

    /** A section: its activity, the tab bar's "seccion" name, feed file, category and message. */
    private static final class Section {
        final Class<? extends Activity> type;
        final String seccion;
        final String feed;
        /**
         * category is cod_category in CategoriesPosts and id_category in Categories, as
         * linkedPosts and ageLastDownload query it.
         */
        final int category;
        final int updating;
        /**
         * When true, a tapped post opens at its guid URL rather than its link element; link
         * mirrors this rule.
         */
        final boolean linkFromGuid;

        Section(Class<? extends Activity> type, String seccion, String feed, int category, int updating,
                boolean linkFromGuid) {
            this.type = type;
            this.seccion = seccion;
            this.feed = feed;
            this.category = category;
            this.updating = updating;
            this.linkFromGuid = linkFromGuid;
        }
    }

    private static final Section ULTIMA_HORA = new Section(UltimaHora.class, "ultima hora", "ultima_hora.xml", 2,
            R.string.actualizando_ultima_hora, false);
    private static final Section ACTUALIDAD = new Section(Actualidad.class, "actualidad", "actualidad.xml", 1,
            R.string.actualizando_actualidad, true);
    private static final Section VIDEOS = new Section(Videos.class, "videos", "videos.xml", 3,
            R.string.actualizando_videos, true);
    private static final Section FICHAJES = new Section(Fichajes.class, "fichajes", "fichajes.xml", 4,
            R.string.actualizando_fichajes, false);
    private static final Section GUASA = new Section(Guasa.class, "guasa", "guasa.xml", 5,
            R.string.actualizando_guasa, false);
    private static final Section MULTIMEDIA = new Section(Multimedia.class, "multimedia", "multimedia.xml", 6,
            R.string.actualizando_multimedia, false);
    private static final Section[] ALL = {ULTIMA_HORA, ACTUALIDAD, VIDEOS, FICHAJES, GUASA, MULTIMEDIA};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FeedServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void serveFeeds() throws Exception {
        for (Section section : ALL) {
            // error_conexion is static and, once true, makes comprobarNoticias download again
            // regardless of age. It is cleared here so one test's failure cannot shape the next
            // test.
            section.type.getField("error_conexion").setBoolean(null, false);
        }
        server = new FeedServer(folder.getRoot(), FeedServer.PORT);
    }

    @After
    public void stopServer() throws InterruptedException {
        Waits.downloadsDone();
        server.stop();
    }

    // Feed files and what the sections make of them.

    private static String item(int id, String guidTail, String pubDate) {
        // guidTail is free text, so a test can put a non-numeric guid such as "abc" into a feed.
        // Every item ends in a line break, which itemsWithNothingBetweenThemAreAllStored removes.
        return "<item><title>Noticia " + id + "</title>"
                + "<link>http://localhost:18089/post/" + id + "</link>"
                + "<guid>http://localhost:18089/?p=" + guidTail + "</guid>"
                + "<pubDate>" + pubDate + "</pubDate><dc:creator>Redaccion</dc:creator>"
                + "<category>Sevilla</category><description>Resumen " + id + "</description>"
                + "<summary>Sumario " + id + "</summary><content>Texto " + id + "</content></item>\n";
    }

    /** Two items: id (Monday) and id + 1 (Tuesday), listed in that order, a line break after each. */
    private static String twoItems(int id) {
        // For example, twoItems(100) gives Noticia 100 dated 09 Jun 2003 and Noticia 101 dated 10
        // Jun 2003; the sections list 101 first.
        return item(id, "" + id, "Mon, 09 Jun 2003 04:00:00 GMT")
                + item(id + 1, "" + (id + 1), "Tue, 10 Jun 2003 04:00:00 GMT");
    }

    private void writeFeed(Section section, int id) throws Exception {
        write(section, twoItems(id));
    }

    private void write(Section section, String items) throws Exception {
        String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>VMS</title>" + items
                + "</channel></rss>";
        Files.write(new File(folder.getRoot(), section.feed).toPath(), rss.getBytes(StandardCharsets.UTF_8));
    }

    private static String link(Section section, int id) {
        return section.linkFromGuid ? "http://localhost:18089/?p=" + id : "http://localhost:18089/post/" + id;
    }

    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.ListView01);
        List<String> rows = new ArrayList<>();
        // The adapter is null until a load binds one; the loop then yields an empty list instead
        // of failing. Each row reads as "title | date".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.FilaTexto1)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.FilaTexto2)).getText());
        }
        return rows;
    }

    private static void awaitRows(Activity activity, int count) throws InterruptedException {
        Waits.until(() -> rows(activity).size() == count);
    }

    // Reaching into each section's own fields and methods, which have no common type.

    private static Object field(Activity activity, String name) throws Exception {
        // getDeclaredField looks only at the concrete class, so each section must declare the
        // field itself; an inherited field would throw NoSuchFieldException.
        Field field = activity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static void call(Activity activity, String name) throws Exception {
        Method method = activity.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(activity);
    }

    private static AsyncTask<?, ?, ?> awaitDownload(Activity activity) throws Exception {
        // tarea is read once, so only the task current at this moment is awaited; a task started
        // later is not.
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(activity, "tarea");
        Waits.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }

    private Activity open(Section section) throws Exception {
        // setup runs create, start and resume, which start the first download. open returns only
        // once that task has finished.
        Activity activity = Robolectric.buildActivity(section.type).setup().get();
        awaitDownload(activity);
        return activity;
    }

    private long count(String table, String selection, String... selectionArgs) {
        // Each count opens its own helper and closes the database at once, so counting leaves
        // nothing open for openDatabases to see.
        SQLiteDatabase db = new VmsSQLiteHelper(context).getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, table, selection, selectionArgs);
        db.close();
        return count;
    }

    private long linkedPosts(Section section) {
        return count("CategoriesPosts", "cod_category = ?", "" + section.category);
    }

    /** The databases that are open now, whoever opened them. */
    private static int openDatabases() throws Exception {
        // getActiveDatabases is a hidden static method of SQLiteDatabase, reached by reflection.
        // It lists the databases in this process that are not yet closed.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        return ((List<?>) active.invoke(null)).size();
    }

    private void ageLastDownload(Section section) {
        SQLiteDatabase db = new VmsSQLiteHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        // update_time is in seconds. Setting it 901 seconds back, one past the 900-second limit,
        // makes the next comprobarNoticias treat the cache as stale.
        values.put("update_time", (int) (new Date().getTime() / 1000) - 901);
        db.update("Categories", values, "id_category = ?", new String[] {"" + section.category});
        db.close();
    }

    // One test a section: opened from the tab bar with an empty cache, it shows the progress
    // dialog, downloads its feed and lists it newest first with Spanish dates.

    private void listsItsFeed(Section section, int id) throws Exception {
        writeFeed(section, id);
        Intent intent = new Intent(context, MainActivity.class).putExtra("seccion", section.seccion);
        // Starting from MainActivity also checks that the "seccion" extra routes to this section's
        // tab, whose activity then downloads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Activity shown = main.getLocalActivityManager().getCurrentActivity();
        assertEquals(section.type, shown.getClass());

        awaitRows(shown, 2);

        // The Tuesday item, id + 1, is listed above the Monday item, id, and both dates are
        // written in Spanish.
        assertEquals(List.of("Noticia " + (id + 1) + " | martes, 10 de junio de 2003",
                "Noticia " + id + " | lunes, 09 de junio de 2003"), rows(shown));
        ProgressDialog progress = null;
        // Of all dialogs shown so far, the last ProgressDialog carrying this section's updating
        // message is checked. It must have the espere title and be dismissed by the time the rows
        // appear.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && context.getString(section.updating)
                    .equals(shadowOf((ProgressDialog) dialog).getMessage().toString())) {
                progress = (ProgressDialog) dialog;
            }
        }
        assertEquals(context.getString(R.string.espere), shadowOf(progress).getTitle().toString());
        assertFalse(progress.isShowing());
    }

    @Test
    public void ultimaHoraListsItsFeedAndLoadsItsBanner() throws Exception {
        listsItsFeed(ULTIMA_HORA, 200);
        // A second, fresh UltimaHora checks that its top banner was loaded with the same custom
        // targeting that AdBuilder.buildRequest builds.
        Activity ultimaHora = Robolectric.buildActivity(UltimaHora.class).setup().get();
        AdManagerAdView banner = ultimaHora.findViewById(R.id.bannerSuperior);
        assertEquals(AdBuilder.buildRequest().getCustomTargeting(), banner.getLastRequest().getCustomTargeting());
    }

    @Test
    public void actualidadListsItsFeed() throws Exception {
        listsItsFeed(ACTUALIDAD, 100);
    }

    @Test
    public void videosListsItsFeed() throws Exception {
        listsItsFeed(VIDEOS, 300);
    }

    @Test
    public void fichajesListsItsFeed() throws Exception {
        listsItsFeed(FICHAJES, 400);
    }

    @Test
    public void guasaListsItsFeed() throws Exception {
        listsItsFeed(GUASA, 500);
    }

    @Test
    public void multimediaListsItsFeed() throws Exception {
        listsItsFeed(MULTIMEDIA, 600);
    }

    // The rules the sections rest on, each checked in every section's own code.

    @Test
    public void readingAFeedAgainAddsNoRowsAndLeavesNoDatabaseOpen() throws Exception {
        // Each section uses ids of 10 times its category, for example 20 and 21 for Última Hora,
        // so its posts differ from those of sections run earlier in the loop.
        for (Section section : ALL) {
            writeFeed(section, 10 * section.category);
            Activity activity = open(section);
            long posts = count("Posts", null);
            assertEquals(section.type.getSimpleName(), 2, linkedPosts(section));

            // Downloading the same feed again must leave the Posts total and this category's two
            // links unchanged, with no database left open after the task.
            call(activity, "lanzarDescargaNoticias");
            awaitDownload(activity);

            assertEquals(section.type.getSimpleName(), posts, count("Posts", null));
            assertEquals(section.type.getSimpleName(), 2, linkedPosts(section));
            assertEquals(section.type.getSimpleName(), 0, openDatabases());
        }
    }

    @Test
    public void itemsWithNothingBetweenThemAreAllStored() throws Exception {
        for (Section section : ALL) {
            // With the line breaks removed, each </item> is followed directly by the next <item>,
            // and both items must still be stored.
            write(section, twoItems(10 * section.category).replace("\n", ""));
            open(section);
            assertEquals(section.type.getSimpleName(), 2, linkedPosts(section));
        }
    }

    @Test
    public void downloadsAtMostEvery900SecondsUnlessTheLastOneFailed() throws Exception {
        for (Section section : ALL) {
            writeFeed(section, 10 * section.category);
            Activity activity = open(section);
            AsyncTask<?, ?, ?> first = (AsyncTask<?, ?, ?>) field(activity, "tarea");

            // Right after a successful download the cache is fresh, so comprobarNoticias keeps the
            // same task instead of starting a new one.
            call(activity, "comprobarNoticias");
            assertSame(section.type.getSimpleName(), first, field(activity, "tarea"));

            // The replacement feed holds a single item with guid "abc". Once the forced download
            // finishes, error_conexion is expected to be true.
            write(section, item(1, "abc", "Wed, 11 Jun 2003 04:00:00 GMT"));
            ageLastDownload(section);
            call(activity, "comprobarNoticias");
            AsyncTask<?, ?, ?> failed = awaitDownload(activity);
            assertNotSame(first, failed);
            assertTrue(section.type.getSimpleName(), section.type.getField("error_conexion").getBoolean(null));

            // With error_conexion set, comprobarNoticias starts another task even though the last
            // download was just now.
            call(activity, "comprobarNoticias");
            assertNotSame(section.type.getSimpleName(), failed, field(activity, "tarea"));
            awaitDownload(activity);
        }
    }

    @Test
    public void tapOpensThePostOnlineAndToastsOffline() throws Exception {
        for (Section section : ALL) {
            int id = 10 * section.category;
            writeFeed(section, id);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(section.type).setup();
            Activity activity = controller.get();
            awaitDownload(activity);
            ListView list = activity.findViewById(R.id.ListView01);
            WebView webView = activity.findViewById(R.id.webView);

            // Offline, tapping row 1 only shows the error_carga_noticias toast. The web view loads
            // nothing and the list stays visible.
            Waits.setOnline(false);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertEquals(context.getString(R.string.error_carga_noticias), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(webView).getLastLoadedUrl());
            assertEquals(View.VISIBLE, list.getVisibility());

            Waits.setOnline(true);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            // Online, row 1, which holds item id and is listed second, loads its link in the web
            // view and hides the list and the title.
            assertEquals(section.type.getSimpleName(), link(section, id), shadowOf(webView).getLastLoadedUrl());
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.titulo).getVisibility());

            // Pausing and resuming brings the list and title back. Any download this starts is
            // awaited so it does not run into the next section.
            controller.pause().resume();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ListView01).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.titulo).getVisibility());
            awaitDownload(activity);
        }
    }

    @Test
    public void setFechaTurnsAnRssDateIntoSpanish() {
        Noticia noticia = new Noticia();
        // The weekday and month come out in Spanish, without accents. The day keeps the digits it
        // was written with: "01" and "7".
        noticia.setFecha("Sat, 01 Mar 2025 18:30:00 +0100");
        assertEquals("sabado, 01 de marzo de 2025", noticia.getFecha());
        noticia.setFecha("Sun, 7 Dec 2025 10:00:00 GMT");
        assertEquals("domingo, 7 de diciembre de 2025 ", noticia.getFecha());
    }
}
