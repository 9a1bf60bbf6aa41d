/*
 * Keeps one Volley request queue per process behind a lazily built singleton.
 */
package com.tallalia.bikephotoeditor.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class Server(context: Context) {

    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context.applicationContext)
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {

        @Volatile
        private var instance: Server? = null

        /**
         * Re-checks inside the lock so that racing threads build only one Server; the context
         * passed on later calls is ignored.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this) {
                instance ?: Server(context)
                    .also { instance = it }
            }
    }

}
