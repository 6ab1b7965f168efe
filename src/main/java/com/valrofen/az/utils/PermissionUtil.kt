/*
 * Wraps Android runtime-permission checks and requests in static helpers that Java can also call.
 * Checks compare ContextCompat.checkSelfPermission with PERMISSION_GRANTED. Requests cast the
 * context to Activity, so callers must pass an Activity, and that activity gets the result with
 * the given request code.
 */
package com.valrofen.az.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionUtil {
    companion object {
        const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
        const val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
        const val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        const val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION

        /**
         * 请求指定权限<br></br>
         * 如果没有指定的权限（参数permissions中哪怕其一）,则进行申请
         */
        @JvmStatic
        fun requestPermissions(context: Context, requestCode: Int, vararg permissions: String) {
            // Only permissions not yet granted are gathered. For example, with READ and WRITE
            // passed and READ already granted, only WRITE is requested.
            val requestPermissions = ArrayList<String>()
            for (permission in permissions) {
                if (!hadPermission(context, permission)) {
                    requestPermissions.add(permission)
                }
            }
            // If every permission is already granted, nothing is requested, so no result arrives
            // for requestCode.
            if (requestPermissions.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    (context as Activity), requestPermissions.toTypedArray(),
                    requestCode
                )
            }
        }

        @JvmStatic
        fun requestPermission(context: Context, requestCode: Int, permission: String) {
            // Unlike requestPermissions, this asks without first checking whether the permission
            // is already granted.
            ActivityCompat.requestPermissions(
                (context as Activity), arrayOf(permission),
                requestCode
            )
        }

        /**
         * 判断是否有指定权限
         */
        @JvmStatic
        fun hadPermission(context: Context, permission: String): Boolean {
            val perm = ContextCompat.checkSelfPermission(context, permission)
            return perm == PackageManager.PERMISSION_GRANTED
        }

        /**
         * 判断是否有指定权限<br></br>
         *
         * @param permissions 多个权限,有一个没有, 则告知没有通过, 反之, 则通过.
         */
        @JvmStatic
        fun hadPermission(context: Context, vararg permissions: String): Boolean {
            // Returns false at the first permission not granted; an empty argument list returns
            // true.
            for (p in permissions) {
                if (!hadPermission(context, p)) {
                    return false
                }
            }
            return true
        }
    }
}
