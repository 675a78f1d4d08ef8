package com.evrato.vamosmisevilla;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Noticias. Clase para la gestion de una noticia del RSS
 *
 */
public class Noticia {
   //
   // Variables globales
   //
   /** ID de la noticia */
   private int id;
   /** Titulo de la noticia */
   private String titulo;
   /** Resumen de la noticia */
   private String descripcion;
   /** Contenido de la noticia */
   private String contenido;
   /** Autor de la noticia */
   private String autor;
   /** Link completo de la noticia */
   private String link;
   /** Fecha de creacion de la noticia */
   private String fecha;
   /** Link completo de la imagen de la noticia */
   private String linkImagen;
   /** Drawable con la imagen de la noticia si disponible */
   private Drawable imagen;
   /** ID de la categoria */
   private int categoria;

   /**
    * Constructor de Noticia
    */
   public Noticia() {
      // Fields the feed never fills stay empty strings, not null.
      this.id = 0;
      this.titulo = "";
      this.descripcion = "";
      this.contenido = "";
      this.autor = "";
      this.link = "";
      this.fecha = "";
      this.linkImagen = "";
      this.categoria = 0;
   }

   /**
    * Constructor de Noticia
    *
    * @param id ID de la noticia
    * @param titulo Titulo de la noticia
    * @param autor Autor de la noticia
    * @param fecha Fecha de la noticia
    * @param descripcion Descripcion de la noticia
    * @param contenido Contenido de la noticia
    * @param link Link completo de la noticia
    * @param linkImagen Link de la imagen de la noticia no disponible localmente
    * @param categoria ID de la categoria
    */
   public Noticia(int id, String titulo, String autor, String fecha, String descripcion, String contenido, String link, String linkImagen, int categoria) {
      // Takes fecha as given; only setFecha converts, so dates read back from the database,
      // already converted, are not processed again.
      this.id = id;
      this.titulo = titulo;
      this.autor = autor;
      this.fecha = fecha;
      this.descripcion = descripcion;
      this.contenido = contenido;
      this.link = link;
      this.linkImagen = linkImagen;
      this.categoria = categoria;
   }

   /**
    * ID de la noticia
    *
    * @return id ID de la noticia
    */
   public int getId() {
      return this.id;
   }

   /**
    * Asigna el id de la noticia
    *
    * @param _id
    *           id de la noticia
    */
   public void setId(int _id) {
      this.id = _id;
   }
   
   /**
    * Titulo de la noticia
    *
    * @return titulo Titulo de la noticia
    */
   public String getTitulo() {
      return this.titulo;
   }

   /**
    * Asigna el titulo de la noticia
    *
    * @param _titulo
    *           Titulo de la noticia
    */
   public void setTitulo(String _titulo) {
      this.titulo = _titulo;
   }

   /**
    * Asigna el autor de la noticia
    *
    * @param _autor
    *           Autor de la noticia
    */
   public void setAutor(String _autor) {
      this.autor = _autor;
   }

   /**
    * Autor de la noticia
    *
    * @return autor Autor de la noticia
    */
   public String getAutor() {
      return this.autor;
   }

   /**
    * Contenido de la noticia
    *
    * @return contenido Contenido de la noticia
    */
   public String getContenido() {
      return this.contenido;
   }

   /**
    * Asigna el contenido de la noticia
    *
    * @param _contenido
    *           Contenido de la noticia
    */
   public void setContenido(String _contenido) {
      this.contenido = _contenido;
   }

   /**
    * Descripcion de la noticia
    *
    * @return descripcion Descripcion de la noticia
    */
   public String getDescripcion() {
      return this.descripcion;
   }

   /**
    * Asigna la descripcion de la noticia
    *
    * @param _descripcion
    *           Descripcion de la noticia
    */
   public void setDescripcion(String _descripcion) {
      this.descripcion = _descripcion;
   }

   /**
    * Link completo de la noticia
    *
    * @return link Link completo de la noticia
    */
   public String getLink() {
      return this.link;
   }

   /**
    * Asigna el link de la noticia
    *
    * @param _link
    *           Link completo de la noticia
    */
   public void setLink(String _link) {
      this.link = _link;
   }

   /**
    * ID de la categoria de la noticia
    *
    * @return categoria ID de la categoria de la noticia
    */
   public int getCategoria() {
      return this.categoria;
   }

   /**
    * Asigna la categoria de la noticia
    *
    * @param _categoria
    *           ID de la categoria de la noticia
    */
   public void setCategoria(int _categoria) {
      this.categoria = _categoria;
   }

   /**
    * Fecha de la noticia
    *
    * @return fecha Fecha de la noticia
    */
   public String getFecha() {
      return this.fecha;
   }

   /**
    * Asigna la fecha de la noticia
    *
    * @param _fecha
    *           Fecha de la noticia
    */
   public void setFecha(String _fecha) {
      // Keeps the first 16 characters of an RSS pubDate and turns English day and month names into
      // Spanish. Example: "Tue, 10 Jun 2003 04:00:00 GMT" is cut to "Tue, 10 Jun 2003", then
      // becomes "martes, 10 de junio de 2003". With a one-digit day, the cut keeps a trailing
      // space: "Tue, 3 Jun 2003 ". Shorter input throws, and so does null.
      _fecha = _fecha.substring(0, 16);
      // replaceAll is case-sensitive, so the lowercase Spanish words are never matched by later
      // patterns; for instance, "martes" is not touched by "Mar".
      _fecha = _fecha.replaceAll("Mon", "lunes");
      _fecha = _fecha.replaceAll("Tue", "martes");
      _fecha = _fecha.replaceAll("Wed", "miercoles");
      _fecha = _fecha.replaceAll("Thu", "jueves");
      _fecha = _fecha.replaceAll("Fri", "viernes");
      _fecha = _fecha.replaceAll("Sat", "sabado");
      _fecha = _fecha.replaceAll("Sun", "domingo");
      _fecha = _fecha.replaceAll("Jan", "de enero de");
      _fecha = _fecha.replaceAll("Feb", "de febrero de");
      _fecha = _fecha.replaceAll("Mar", "de marzo de");
      _fecha = _fecha.replaceAll("Apr", "de abril de");
      _fecha = _fecha.replaceAll("May", "de mayo de");
      _fecha = _fecha.replaceAll("Jun", "de junio de");
      _fecha = _fecha.replaceAll("Jul", "de julio de");
      _fecha = _fecha.replaceAll("Aug", "de agosto de");
      _fecha = _fecha.replaceAll("Sep", "de septiembre de");
      _fecha = _fecha.replaceAll("Oct", "de octubre de");
      _fecha = _fecha.replaceAll("Nov", "de noviembre de");
      _fecha = _fecha.replaceAll("Dec", "de diciembre de");
      this.fecha = _fecha;
   }

   /**
    * Link para la imagen de la noticia si no se ha cargado en local
    *
    * @return linkImagen Link de la imagen de la noticia
    */
   public String getLinkImagen() {
      return this.linkImagen;
   }

   /**
    * Asigan el link para la imagen de la noticia
    *
    * @param _linkImagen
    *           Link de la imagen de la noticia
    */
   public void setLinkImagen(String _linkImagen) {
      this.linkImagen = _linkImagen;
   }

   /**
    * Imagen de la noticia si disponible
    *
    * @return imagen Drawable para la imagen de la noticia
    */
   public Drawable getImagen() {
      return this.imagen;
   }

   /**
    * Asigna Drawable para la imagen de la noticia
    *
    * @param imagen
    *           Drawable para la imagen de la noticia
    */
   public void setImagen(Drawable imagen) {
      this.imagen = imagen;
   }

   /**
    * Descarga la imagen de la noticia
    *
    * @param url Link de la imagen a descargar
    * @throws MalformedURLException Error en la carga de la imagen
    * @throws IOException Error en la descarga de la imagen
    */
   public void loadImagen(String url) throws MalformedURLException, IOException {
      // Blocks on the network, so it cannot run on the UI thread. getContent must yield a stream
      // or the cast fails; "src" is only the source name given to the Drawable.
      InputStream is = (InputStream) new URL(url).getContent();
      try {
         setImagen(Drawable.createFromStream(is, "src"));
      } finally {
         is.close();
      }
   }
}
