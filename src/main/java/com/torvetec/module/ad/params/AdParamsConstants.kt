package com.torvetec.module.ad.params

/**
 * Buy-channel info is in; opens the load gate of the strategies.
 */
class AdParamsConstants
