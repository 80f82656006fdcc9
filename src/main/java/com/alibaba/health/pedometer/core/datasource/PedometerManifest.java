/*
 * Declares a proxy contract that supplies a list of pedometer registrations, each pairing a
 * pedometer class name with the scope it applies to. Meta objects are built only through the two
 * create factories: one takes a ready scope, and the other wraps a brand array in an anonymous
 * SpecifiedBrandAbility. COMMON_ABILITY is one shared scope instance for registrations that are
 * not tied to a brand.
 */
package com.alibaba.health.pedometer.core.datasource;

import com.alibaba.health.pedometer.core.datasource.feature.CommonAbility;
import com.alibaba.health.pedometer.core.datasource.feature.Scope;
import com.alibaba.health.pedometer.core.datasource.feature.SpecifiedBrandAbility;
import com.alibaba.health.pedometer.core.proxy.Proxy;

import java.util.List;

public interface PedometerManifest extends Proxy {


    /**
     * 针对不同手机品牌的计步方案的差异，注册计步器信息。
     *
     * @return meta pedometer 的meta信息
     */
    List<Meta> getMetaPedometer();

    class Meta {

        public String clazzName;//计步器的类名
        public Scope scope;//所属的范围

        public static Meta create(String clazzName, Scope scope) {
            return new Meta(clazzName, scope);
        }

        public static Meta create(String clazzName, String[] brands) {
            return new Meta(clazzName,
                    new SpecifiedBrandAbility() {
                        @Override
                        public final String[] getSpecifiedBrands() {
                            // Returns the captured array reference itself, so later changes to the
                            // caller's array show through this scope.
                            return brands;
                        }
                    });
        }

        public static final CommonAbility COMMON_ABILITY = new DefaultCommonAbility();

        private Meta(String clazzName, Scope scope) {
            this.clazzName = clazzName;
            this.scope = scope;
        }
    }

    class DefaultCommonAbility implements CommonAbility {
    }
}
