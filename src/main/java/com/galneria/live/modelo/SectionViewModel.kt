package com.galneria.live.modelo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.galneria.live.comun.retrofit
import com.google.gson.Gson
import com.pm.logs.log.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import retrofit2.http.GET
import retrofit2.http.Url

/** The backend's content, read as text (the scalar converter) and parsed with Gson. */
internal interface ContentService {
    @GET
    suspend fun get(@Url url: String): String
}

internal val contentService: ContentService by lazy { retrofit.create(ContentService::class.java) }

/**
 * Holds the programs of each home section, by index, for the pages to show.
 */
class SectionViewModel : ViewModel() {
    private var secciones: List<Seccion> = emptyList()
    private val contents = mutableMapOf<Int, MutableLiveData<List<Program>>>()

    fun content(index: Int): LiveData<List<Program>> = contents.getOrPut(index) { MutableLiveData() }

    /** Loads the content of every section, starting at index. */
    fun requestContent(secciones: List<Seccion>, index: Int) {
        this.secciones = secciones
        viewModelScope.launch {
            for (i in index until secciones.size) load(i)
        }
    }

    /** Loads section index again, redraws its page in adapter, then calls onDone. */
    fun updateSeccion(index: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?, onDone: () -> Unit) {
        viewModelScope.launch {
            load(index)
            adapter?.notifyItemChanged(index)
            onDone()
        }
    }

    private suspend fun load(index: Int) {
        val url = secciones.getOrNull(index)?.url ?: return
        try {
            val programs = Gson().fromJson(contentService.get(url), Array<Program>::class.java)
            (content(index) as MutableLiveData).value = programs.toList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.log(e, "section $index")
        }
    }
}
