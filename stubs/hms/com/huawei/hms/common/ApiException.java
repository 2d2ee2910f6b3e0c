/*
 * Stand-in for Huawei HMS Core (com.huawei.hms.common.ApiException): the checked exception HMS calls declare.
 * The stand-in never throws it.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
}
