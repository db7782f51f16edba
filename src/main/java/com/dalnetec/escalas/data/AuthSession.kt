/*
 * Holds the signed-in user's token, identity, role, server and tenant URLs and subscription
 * status, and offlineOnly marks an offline-only session. Every field has a default.
 */
package com.dalnetec.escalas.data

data class AuthSession(
    val token: String = "",
    val username: String = "",
    val fullName: String = "",
    val email: String = "",
    val role: String = "user",
    val serverUrl: String = "",
    /**
     * Status da assinatura.
     */
    val subscriptionStatus: String = "trial",
    /**
     * URL do tenant individual.
     */
    val tenantUrl: String = "",
    val offlineOnly: Boolean = false
)
