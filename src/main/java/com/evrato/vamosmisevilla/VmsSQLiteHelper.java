/*
 * Creates and upgrades the app's local SQLite store, which has a Posts table, a Categories table
 * seeded with six fixed categories and each category's last-update time in seconds, and a
 * CategoriesPosts table linking posts to categories. onCreate builds the three tables and then
 * seeds the categories. onUpgrade drops all three and rebuilds them the same way.
 */
package com.evrato.vamosmisevilla;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class VmsSQLiteHelper extends SQLiteOpenHelper {
	public static final int     DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "VMS.sqlite";

	// Fecha de hoy y fecha de inicio
	long fecha_long = new Date().getTime();
	/**
	 * Seconds since the epoch, cut down to int. It is computed per instance, so each new helper
	 * takes the current time.
	 */
	int fecha_hoy = (int) (fecha_long/1000);
	/**
	 * Seeding 901 seconds in the past makes every category look stale to the 15-minute check in
	 * Videos (difference greater than 900). The first check therefore always downloads: with
	 * fecha_hoy = 1000000, update_time is 999099, and 1000000 - 999099 = 901.
	 */
	int fecha_inicio = fecha_hoy - 901;
	// Tablas existentes en la base de datos
	String sqlCreatePostsTable = "CREATE TABLE Posts (" +
			"id_post INTEGER PRIMARY KEY, " +
			"author TEXT, " +
			"title TEXT, " +
			"content TEXT, " +
			"pubdate TEXT, " +
			"link TEXT" +
			");";
	String sqlCreateCategoriesTable = "CREATE TABLE Categories (" +
			"id_category INTEGER PRIMARY KEY, " +
			"name TEXT, " +
			"update_time INTEGER" +
			");";
	String sqlCreateCategoriesPostsTable = "CREATE TABLE CategoriesPosts (" +
			"id_category_post INTEGER PRIMARY KEY, " +
			"cod_category INTEGER, " +
			"cod_post INTEGER" +
			");";
	String sqlDeletePostsTable = "DROP TABLE IF EXISTS Posts;";
	String sqlDeleteCategoriesTable = "DROP TABLE IF EXISTS Categories;";
	String sqlDeleteCategoriesPostsTable = "DROP TABLE IF EXISTS CategoriesPosts;";

	/**
	 * Values are given by position, in the column order id_category, name, update_time.
	 */
	String sqlInsertActualidadCategory = "INSERT INTO Categories VALUES (1, 'Actualidad', " + fecha_inicio + ");";
	String sqlInsertUltimaHoraCategory = "INSERT INTO Categories VALUES (2, 'Última Hora', " + fecha_inicio + ");";
	String sqlInsertVideosCategory = "INSERT INTO Categories VALUES (3, 'Videos', " + fecha_inicio + ");";
	String sqlInsertFichajesCategory = "INSERT INTO Categories VALUES (4, 'Fichajes', " + fecha_inicio + ");";
	String sqlInsertGuasaCategory = "INSERT INTO Categories VALUES (5, 'Guasa Sevillana', " + fecha_inicio + ");";
	String sqlInsertMultimediaCategory = "INSERT INTO Categories VALUES (6, 'Multimedia', " + fecha_inicio + ");";

	public VmsSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreatePostsTable);
		db.execSQL(sqlCreateCategoriesTable);
		db.execSQL(sqlCreateCategoriesPostsTable);
		db.execSQL(sqlInsertActualidadCategory);
		db.execSQL(sqlInsertUltimaHoraCategory);
		db.execSQL(sqlInsertVideosCategory);
		db.execSQL(sqlInsertFichajesCategory);
		db.execSQL(sqlInsertGuasaCategory);
		db.execSQL(sqlInsertMultimediaCategory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Dropping every table throws away all stored posts and links. The seed rows then restart
		// with a fresh fecha_inicio.
		db.execSQL(sqlDeleteCategoriesPostsTable);
		db.execSQL(sqlDeletePostsTable);
		db.execSQL(sqlDeleteCategoriesTable);

		db.execSQL(sqlCreatePostsTable);
		db.execSQL(sqlCreateCategoriesTable);
		db.execSQL(sqlCreateCategoriesPostsTable);
		db.execSQL(sqlInsertActualidadCategory);
		db.execSQL(sqlInsertUltimaHoraCategory);
		db.execSQL(sqlInsertVideosCategory);
		db.execSQL(sqlInsertFichajesCategory);
		db.execSQL(sqlInsertGuasaCategory);
		db.execSQL(sqlInsertMultimediaCategory);
	}
}
