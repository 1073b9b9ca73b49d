/*
 * Holds route path strings as compile-time constants in a companion object, reachable without an
 * instance.
 */
package com.velnevik.siruab_android_2018.route

class RoutePath {
    companion object {
        /**
         * home module route path
         */
        const val HomeRecommendGoddess = "/Home/RecommendGoddess"

        const val ProductRegistration = "/Product/Registration"
    }
}
