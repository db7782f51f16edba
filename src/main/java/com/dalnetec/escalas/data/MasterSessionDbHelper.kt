/*
 * Persists one signed-in session in a local SQLite database so it can be read back later. The
 * auth_session table is held to a single row by its id = 1 check. saveSession writes that row with
 * replace-on-conflict or deletes it. loadSession reads the row back into an AuthSession, or
 * returns null when the table has no row.
 */
package com.dalnetec.escalas.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class MasterSessionDbHelper(context: Context) : SQLiteOpenHelper(context, "kit_escalas_master.sqlite", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // Every column except offline_only is NOT NULL with no default, so each insert must supply
        // all of them. The boolean is stored as 0 or 1.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS auth_session (
                id INTEGER PRIMARY KEY CHECK (id = 1),
                token TEXT NOT NULL,
                username TEXT NOT NULL,
                full_name TEXT NOT NULL,
                email TEXT NOT NULL,
                role TEXT NOT NULL,
                server_url TEXT NOT NULL,
                subscription_status TEXT NOT NULL,
                tenant_url TEXT NOT NULL,
                offline_only INTEGER NOT NULL DEFAULT 0
            )
            """.trimIndent()
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun loadSession(): AuthSession? {
        readableDatabase.rawQuery("SELECT * FROM auth_session WHERE id = 1", null).use { c ->
            if (!c.moveToFirst()) return null
            // Columns are looked up by name, so a missing column throws IllegalArgumentException
            // instead of reading the wrong field. offlineOnly is true only when the stored value
            // is 1.
            return AuthSession(
                token = c.getString(c.getColumnIndexOrThrow("token")),
                username = c.getString(c.getColumnIndexOrThrow("username")),
                fullName = c.getString(c.getColumnIndexOrThrow("full_name")),
                email = c.getString(c.getColumnIndexOrThrow("email")),
                role = c.getString(c.getColumnIndexOrThrow("role")),
                serverUrl = c.getString(c.getColumnIndexOrThrow("server_url")),
                subscriptionStatus = c.getString(c.getColumnIndexOrThrow("subscription_status")),
                tenantUrl = c.getString(c.getColumnIndexOrThrow("tenant_url")),
                offlineOnly = c.getInt(c.getColumnIndexOrThrow("offline_only")) == 1
            )
        }
    }

    fun saveSession(session: AuthSession?) {
        val db = writableDatabase
        // A null session takes the delete path and returns before any insert; this is how a stored
        // session is cleared.
        if (session == null) { db.delete("auth_session", "", null); return }
        val values = ContentValues().apply { put("id", 1); put("token", session.token); put("username", session.username); put("full_name", session.fullName); put("email", session.email); put("role", session.role); put("server_url", session.serverUrl); put("subscription_status", session.subscriptionStatus); put("tenant_url", session.tenantUrl); put("offline_only", if (session.offlineOnly) 1 else 0) }
        // Because id is always 1, CONFLICT_REPLACE overwrites the existing row, so a second save
        // replaces the first session rather than failing on the primary key.
        db.insertWithOnConflict("auth_session", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
