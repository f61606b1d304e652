package com.torvetec.module.photopick.album;

import com.torvetec.module.framework.base.model.Model;

/**
 * Declares nothing beyond Model.
 */
interface AlbumDataSource extends Model {

}
