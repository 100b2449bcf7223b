package com.valnolio.inthegametv.flexi

import com.google.gson.Gson

// Initializer for the resolver's lazily created Gson instance.
internal val gson: () -> Gson = {
    Gson()
}
