package com.torvetec.module.framework.base.model.local.database;

/**
 * The local database part of a BaseModel.
 */
public interface LocalDatabase {
}
