package com.huawei.hae.mcloud.rt.mbus.access;

parcelable CallbackResults;
