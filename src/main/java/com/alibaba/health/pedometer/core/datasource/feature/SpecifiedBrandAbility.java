package com.alibaba.health.pedometer.core.datasource.feature;

/**
 * A pedometer that works only on the brands it names (matched without case against
 * Build.BRAND or Build.MANUFACTURER).
 */
public interface SpecifiedBrandAbility extends Scope {

    String[] getSpecifiedBrands();
}
