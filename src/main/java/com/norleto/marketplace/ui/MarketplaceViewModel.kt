/*
 * Keeps the marketplace screen's state in one StateFlow and updates it from four actions: listing
 * refresh, server change, login and logout. Each network action runs in viewModelScope, sets
 * loading, calls MarketplaceApi and then writes either its result or an error message into a copy
 * of the current state. SessionStore holds the token and server URL, and the view model keeps
 * hasSession and apiBaseUrl in the state matching it. A listing refresh runs once on creation and
 * again after each server change.
 */
package com.norleto.marketplace.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norleto.marketplace.data.ApiClient
import com.norleto.marketplace.data.CustomerLoginRequest
import com.norleto.marketplace.data.MarketplaceApi
import com.norleto.marketplace.data.ServerUrl
import com.norleto.marketplace.data.SessionStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {
    private val session = SessionStore(application)
    private val api: MarketplaceApi = ApiClient.create(application)
    /**
     * hasSession starts true only when a stored token exists and is not blank.
     */
    private val _state = MutableStateFlow(
        MarketplaceUiState(hasSession = !session.token.isNullOrBlank(), apiBaseUrl = session.apiBaseUrl),
    )
    val state: StateFlow<MarketplaceUiState> = _state
    /**
     * Holds the only refresh that may still write to the state; login and logout launches are not
     * tracked here.
     */
    private var refreshJob: Job? = null

    init {
        refreshMarketplace()
    }

    /**
     * Blank filters are sent as null, so an empty search box means no filter rather than an empty
     * one. A newer refresh cancels the one still in flight, so a late reply never replaces it.
     */
    fun refreshMarketplace(query: String? = null, segment: String? = null) {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            runCatching {
                api.marketplace(
                    query = query?.ifBlank { null },
                    segment = segment?.ifBlank { null },
                )
            }.onSuccess { response ->
                if (response.isSuccessful) {
                    // A successful reply with no body yields an empty list and a total of 0.
                    val body = response.body()
                    _state.update {
                        it.copy(
                            loading = false,
                            data = body?.data.orEmpty(),
                            total = body?.meta?.total ?: 0,
                        )
                    }
                } else {
                    // The HTTP status appears in the message, so a 503 reply shows "(503)".
                    _state.update { it.copy(loading = false, error = "Marketplace indisponivel (${response.code()}).") }
                }
            }.onFailure {
                // runCatching also catches the CancellationException of a superseded refresh;
                // ensureActive rethrows it, so a cancelled job never sets an error.
                ensureActive()
                _state.update { it.copy(loading = false, error = "Não foi possível conectar. Confira o host do servidor.") }
            }
        }
    }

    fun changeServer(host: String) {
        val normalized = ServerUrl.normalize(host)
        // A null from normalize counts as an invalid host, and the state and session stay
        // unchanged apart from the error.
        if (normalized == null) {
            _state.update { it.copy(error = "Informe um host válido, como https://server.example") }
            return
        }

        // A session belongs to one server, so switching servers signs the customer out.
        val changed = normalized != session.apiBaseUrl
        session.apiBaseUrl = normalized
        if (changed) session.token = null
        _state.update {
            it.copy(
                apiBaseUrl = normalized,
                hasSession = if (changed) false else it.hasSession,
                customer = if (changed) null else it.customer,
                error = null,
            )
        }
        refreshMarketplace()
    }

    fun login(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            _state.update { it.copy(error = "Informe e-mail e senha.") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            // Only the email is trimmed; the password is sent exactly as typed.
            runCatching { api.login(CustomerLoginRequest(email.trim(), password)) }
                .onSuccess { response ->
                    val body = response.body()
                    // A success status without a body still counts as a failed login.
                    if (response.isSuccessful && body != null) {
                        session.token = body.accessToken
                        _state.update { it.copy(loading = false, hasSession = true, customer = body.customer) }
                    } else {
                        _state.update { it.copy(loading = false, error = "Credenciais invalidas.") }
                    }
                }
                .onFailure { _state.update { it.copy(loading = false, error = "Não foi possível conectar ao host configurado.") } }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The result and any failure of the server call are ignored, so the local token is
            // always cleared.
            runCatching { api.logout() }
            session.token = null
            _state.update { it.copy(hasSession = false, customer = null, apiBaseUrl = session.apiBaseUrl, error = null) }
        }
    }
}
