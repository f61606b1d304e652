/*
 * Builds a model's three parts once, in the constructor, by asking each group of overridable hooks
 * in a fixed order and keeping the first non-null result. The preferences part is stored under
 * four field names, the database under one and the remote part under three, so every alias of a
 * part holds the same object. The default hooks return null, so a part that no subclass supplies
 * stays null. release() nulls all eight fields together.
 */
package com.torvetec.module.framework.base.model;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

/**
 * A model made of up to three parts: shared preferences, a local database and a remote source.
 * The constructor asks a subclass for each part through whichever hook it overrides and keeps the
 * part in every field name the subclasses read.
 */
public abstract class BaseModel implements Model {
    protected Context context;

    /**
     * Four names for one preferences part; the constructor and release() always set them in a
     * single assignment chain.
     */
    protected SharedPrefModel sharedPref;
    protected SharedPrefModel spStore;
    protected SharedPrefModel spCache;
    protected SharedPrefModel cache;

    protected LocalDatabase database;

    /**
     * Three names for one remote part, set together like the preference aliases.
     */
    protected HttpModel remote;
    protected HttpModel remoteApi;
    protected HttpModel remoteSource;

    /**
     * The hooks are called from this constructor, so they run before the subclass's own field
     * initializers and constructor body; a hook that reads a subclass field sees that field's
     * default value.
     */
    public BaseModel(Context context) {
        // Set first so that every hook called below can already use context.
        this.context = context;
        // The first non-null result wins: if a subclass overrides both createSpStore and
        // getSpCache with non-null results, createSpStore's part is kept and getSpCache is never
        // called.
        SharedPrefModel sp = createSharedPref();
        if (sp == null) sp = createSharedPrefModel();
        if (sp == null) sp = createSpStore();
        if (sp == null) sp = createCache();
        if (sp == null) sp = getSharedPrefModel();
        if (sp == null) sp = getSpStore();
        if (sp == null) sp = getSpCache();
        sharedPref = spStore = spCache = cache = sp;

        LocalDatabase db = createLocalDatabase();
        if (db == null) db = createDatabase();
        if (db == null) db = createDatabaseModel();
        if (db == null) db = getDatabase();
        if (db == null) db = getDatabaseModel();
        database = db;

        HttpModel http = createRemoteApi();
        if (http == null) http = createRemoteSource();
        if (http == null) http = createNetModel();
        if (http == null) http = getRemote();
        if (http == null) http = getRemoteApi();
        if (http == null) http = getRemoteModel();
        remote = remoteApi = remoteSource = http;
    }

    /**
     * Each hook returns null by default, which passes the choice to the next hook in the
     * constructor's order.
     */
    protected SharedPrefModel createSharedPref() {
        return null;
    }

    protected SharedPrefModel createSharedPrefModel() {
        return null;
    }

    protected SharedPrefModel createSpStore() {
        return null;
    }

    protected SharedPrefModel createCache() {
        return null;
    }

    protected SharedPrefModel getSharedPrefModel() {
        return null;
    }

    protected SharedPrefModel getSpStore() {
        return null;
    }

    protected SharedPrefModel getSpCache() {
        return null;
    }

    protected LocalDatabase createLocalDatabase() {
        return null;
    }

    protected LocalDatabase createDatabase() {
        return null;
    }

    protected LocalDatabase createDatabaseModel() {
        return null;
    }

    protected LocalDatabase getDatabase() {
        return null;
    }

    protected LocalDatabase getDatabaseModel() {
        return null;
    }

    protected HttpModel createRemoteApi() {
        return null;
    }

    protected HttpModel createRemoteSource() {
        return null;
    }

    protected HttpModel createNetModel() {
        return null;
    }

    protected HttpModel getRemote() {
        return null;
    }

    protected HttpModel getRemoteApi() {
        return null;
    }

    protected HttpModel getRemoteModel() {
        return null;
    }

    @Override
    public void release() {
        sharedPref = spStore = spCache = cache = null;
        database = null;
        remote = remoteApi = remoteSource = null;
    }
}
