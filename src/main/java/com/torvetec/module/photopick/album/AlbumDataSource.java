package com.torvetec.module.photopick.album;

import com.torvetec.module.framework.base.model.DataSource;

/**
 * Declares nothing beyond DataSource.
 */
interface AlbumDataSource extends DataSource {

}
