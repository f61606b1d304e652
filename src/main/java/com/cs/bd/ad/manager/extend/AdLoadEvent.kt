/*
 * Describes how an ad load ended for a module id: success carries no fail code, while failure
 * always carries one.
 */
package com.cs.bd.ad.manager.extend

sealed class AdLoadEvent private constructor(val adBeanModuleId: Int,
                                             val loadFailCode: Int?) {

    class OnAdLoadSuccess(adBeanModuleId: Int) : AdLoadEvent(adBeanModuleId, null)

    class OnAdLoadFail(adBeanModuleId: Int, loadFailCode: Int) : AdLoadEvent(adBeanModuleId, loadFailCode)

}
