/*
 * Creates and upgrades the local SQLite database posts.db. onCreate builds eight tables: posts and
 * comments share most columns, plus session key/value pairs, contacts, beeps, activity and two
 * follow lists. Every statement uses if not exists, so onCreate can rerun on an existing database,
 * which onUpgrade relies on after dropping tables. Many numeric values, such as votes and
 * coordinates, are stored as text.
 */
package mobi.io.vande.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PostsDatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "posts.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which deletes the stored posts,
	 * comments and the other dropped tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public PostsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// In posts and comments, auto_increment is read by SQLite as part of the column type name,
		// not as the AUTOINCREMENT keyword the later tables use, so _id here is not declared the
		// way those tables declare theirs.
		db.execSQL("create table if not exists posts"
				+ "(_id integer auto_increment primary key, postid integer, "
				+ "title text not null, "
				+ "imageUrl text not null, "
				+ "securl text not null, "
				+ "upvote text not null, "
				+ "downvote text not null, "
				+ "delta text not null, "
				+ "videoUrl text not null, "
				+ "upvote_me text not null, "
				+ "profile_id text not null, "
				+ "name text not null, "
				+ "profile_image text not null, "
				+ "sharer_name text not null, "
				+ "views text not null, "
				+ "beens text not null, "
				+ "follows text not null, "
				+ "latitude text not null, "
				+ "longitude text not null, "
				+ "locality text not null, "
				+ "created_at text not null, "
				+ "layout text not null, "
				+ "isread text not null, "
				+ "isall integer, "
				+ "istrending integer, "
				+ "islocal integer, "
				+ "issocial integer, "
				+ "isfollow text not null, "
				+ "isspam integer, "
				+ "isinappropriate integer,"
				+ "score integer, "
				+ "creatorid text not null, "
				+ "cname text not null"
				+ ");");

		// Each not null column must get a value on every insert or the insert fails; comments adds
		// postid and beepid as text beside the posts columns and has no score column.
		db.execSQL("create table if not exists comments"
				+ "(_id integer auto_increment primary key, "
				+ "commentid integer, "
				+ "title text not null, "
				+ "imageUrl text not null, "
				+ "securl text not null, "
				+ "upvote text not null, "
				+ "downvote text not null, "
				+ "delta text not null, "
				+ "videoUrl text not null, "
				+ "upvote_me text not null, "
				+ "profile_id text not null, "
				+ "name text not null, "
				+ "profile_image text not null, "
				+ "sharer_name text not null, "
				+ "views text not null, "
				+ "beens text not null, "
				+ "follows text not null, "
				+ "latitude text not null, "
				+ "longitude text not null, "
				+ "locality text not null, "
				+ "created_at text not null, "
				+ "layout text not null, "
				+ "postid text not null, "
				+ "isread text not null, "
				+ "isall integer, "
				+ "istrending integer, "
				+ "islocal integer, "
				+ "issocial integer, "
				+ "isfollow text not null, "
				+ "beepid text not null, "
				+ "isspam integer, "
				+ "isinappropriate integer, "
				+ "creatorid text not null, "
				+ "cname text not null"
				+ ");");

		// The session table is not in onUpgrade's drop list, so its rows survive an upgrade and
		// onCreate leaves it as is.
		db.execSQL("create table if not exists session"
				+ "(_id integer primary key autoincrement, "
				+ "sessionvar text not null, "
				+ "sessionval text not null"
				+ ");");

		// profile_image is the only nullable column in contacts; the counts and the last time are
		// integers.
		db.execSQL("create table if not exists contacts"
				+ "(_id integer primary key autoincrement, "
				+ "name text not null, "
				+ "profile_image text, "
				+ "conuid integer not null, "
				+ "constatus text not null, "
				+ "beepedtimes integer not null,"
				+ "lastbeepedtime integer not null"
				+ ");");

		db.execSQL("create table if not exists beeps"
				+ "(_id integer primary key autoincrement, "
				+ "beepid text not null, "
				+ "beeptitle text not null, "
				+ "beepfrom text not null, "
				+ "latitude text not null, "
				+ "longitude text not null, "
				+ "locality text not null, "
				+ "beepno text not null, "
				+ "beepurl text not null, "
				+ "beeppath text not null, "
				+ "isall integer, "
				+ "istrending integer, "
				+ "islocal integer, "
				+ "issocial integer"
				+ ");");

		// tstamp and points are text, so ordering by them in SQL compares characters: "9" sorts
		// after "10".
		db.execSQL("create table if not exists activity"
				+ "(_id integer primary key autoincrement, "
				+ "activityid text not null, "
				+ "title text not null, "
				+ "tstamp text not null, "
				+ "points text not null"
				+ ");");
		
		// The two follow tables have identical columns and no not null constraints.
		db.execSQL("create table if not exists profile_follows"
				+ "(_id integer primary key autoincrement, "
				+ "follow_profile_id integer," 
				+ "name text" 
				+ ")");
		db.execSQL("create table if not exists profile_global"
				+ "(_id integer primary key autoincrement,"
				+ "follow_profile_id integer,"
				+ "name text"
				+ ")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(PostsDatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS posts");
		db.execSQL("DROP TABLE IF EXISTS comments");
		db.execSQL("DROP TABLE IF EXISTS beeps");
		db.execSQL("DROP TABLE IF EXISTS activity");
		db.execSQL("DROP TABLE IF EXISTS profile_follows");
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS profile_global");
		
		// Rebuilds the dropped tables right away, within the same upgrade call.
		onCreate(db);
	}

}
