/*
 * Pairs a login session with optional initial state, where null means none.
 */
package com.dalnetec.escalas.data

import com.dalnetec.escalas.model.AppDataState

data class AuthResult(
    val session: AuthSession,
    val initialState: AppDataState? = null
)
