package com.dalnetec.escalas

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

// Each test gets a new Application, but AndroidViewModelFactory keeps the first one in a static, so
// the app's view model would read and write the first test's files.
class FreshViewModelFactory : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }
}
