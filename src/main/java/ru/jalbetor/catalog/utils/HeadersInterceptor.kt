/*
 * OkHttp interceptor that rebuilds each outgoing request with a user-agent header describing the
 * app version and device, and an Android-Version-Code header with the app's version code. Both
 * values are computed lazily on first use and then reused for every request. If the package lookup
 * fails, the version name becomes an empty string and the code becomes -1.
 */
package ru.jalbetor.catalog.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.androidbus.core.Bus
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Вставляет в заголовок USER_AGENT с данными устройства
 */
class HeadersInterceptor(
    private val context: Context
) : Interceptor {

    /**
     * Данные устройства
     */
    private val userAgent: String by lazy {
        // Produces text shaped like "catalog/<versionName> (AndroidPhone; Android <release>;
        // <model> Build/<id>)".
        val sb = StringBuilder()
        sb.append("catalog")
            .append("/")
            .append(getVersionName(context))
            .append(" (")
        sb.append(if (Utils.isTablet()) "AndroidTablet; " else "AndroidPhone; ")
            .append("Android ")
            .append(Build.VERSION.RELEASE)
            .append("; ")
            .append(Build.MODEL)
            .append(" Build/")
            .append(Build.ID)
            .append(')')
        return@lazy sb.toString()
    }

    private val versionCode: Int by lazy {
        return@lazy try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            L.e(e)
            EXCEPTION_VERSION_CODE
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Both headers go onto one builder copied from the original request, and only the built
        // copy is sent on.
        return chain.proceed(
            addVersionCode(
                addUserAgentHeader(chain.request().newBuilder())
            )
                .build()
        )
    }

    private fun addUserAgentHeader(builder: Request.Builder): Request.Builder =
        builder.apply {
            // header() replaces any user-agent already on the request instead of adding a second
            // value.
            header(
                "user-agent",
                userAgent
            )
        }

    private fun addVersionCode(builder: Request.Builder): Request.Builder =
        builder.apply {
            header(HEADER_ANDROID_VERSION_CODE, versionCode.toString())
        }

    private fun getVersionName(ctx: Context): String {
        return try {
            val manager = ctx.packageManager
            val info = manager.getPackageInfo(Bus.getContext().packageName, 0)
            info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            L.e(e)
            ""
        }
    }

    companion object {
        /**
         * Sent as the version-code header value when the package lookup throws
         * NameNotFoundException.
         */
        const val EXCEPTION_VERSION_CODE = -1
        const val HEADER_ANDROID_VERSION_CODE = "Android-Version-Code"
    }
}
