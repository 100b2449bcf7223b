package com.galneria.live.activities

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.galneria.live.comun.SSLPatchInstaller
import com.galneria.live.databinding.ItemNotInternetBinding
import com.galneria.live.fragments.FragmentHome
import com.galneria.live.fragments.FragmentInicio
import com.galneria.live.modelo.ContentDynamic
import com.galneria.live.modelo.contentService
import com.google.gson.Gson
import com.pm.logs.log.Logger
import kotlinx.coroutines.launch

/**
 * The launcher: updates the security provider, then reads the home content from the backend and
 * shows the home screen with its sections.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager brings a committed home screen back by itself.
        if (savedInstanceState != null && supportFragmentManager.findFragmentByTag(FragmentInicio.fargmentTag) != null) return
        // A failed update has shown its error dialog: no request is made over the old provider.
        SSLPatchInstaller(this, lifecycle).installAsync { updated -> if (updated) loadHome() }
    }

    private fun loadHome() {
        lifecycleScope.launch {
            try {
                val content = Gson().fromJson(contentService.get(HOME), ContentDynamic::class.java)
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, FragmentInicio.newInstance(content.secciones, content), FragmentInicio.fargmentTag)
                    .commit()
            } catch (e: Exception) {
                Logger.log(e, "home")
                // Without its content the home shows the no-connection view, whose retry loads it again.
                val error = ItemNotInternetBinding.inflate(layoutInflater, findViewById(android.R.id.content), true)
                error.btnNotInternetRefresh.setOnClickListener { (error.root.parent as ViewGroup).removeView(error.root); loadHome() }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val home = supportFragmentManager.findFragmentByTag(FragmentInicio.fargmentTag) as? FragmentHome
        if (home?.onBackPressed() != true) super.onBackPressed()
    }

    companion object {
        private const val HOME = "home"
    }
}
