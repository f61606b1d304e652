/*
 * Host view type for the scan presenter, offering only ToastView's methods.
 */
package com.torvetec.module.photopick.scan;

import com.torvetec.module.framework.base.view.ToastView;

interface ScanPageHost extends ToastView {
}
