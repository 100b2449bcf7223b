/*
 * Downloads a zip of sticker data through the system DownloadManager, extracts it into the
 * stickers directory, and then loads the pack list for a PostStickersPacks listener.
 * getRootContent registers this object for download-complete broadcasts and enqueues a download
 * only when the persisted ZipVersionControl says a new version is due; otherwise it goes straight
 * to callBack. onReceive compares the broadcast's id with the persisted id, unregisters, and runs
 * unzip on the IO dispatcher. unzip writes the entries to disk, parses contents.json in memory to
 * register packs, records the version as current, and then calls callBack, which starts the
 * LoadListAsyncTask at most once.
 */
package com.galneria.stickers.retrive

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.util.Patterns
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import com.galneria.stickers.App
import com.galneria.stickers.core.Hashes
import com.galneria.stickers.model.StickerPack
import com.galneria.stickers.model.otro.StickerResponse
import com.galneria.stickers.ui.DownloadRootData
import com.galneria.stickers.ui.PostStickersPacks
import com.pm.logs.log.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadRootDataFromZip(var zipUrl: String = "",
                              val listener: PostStickersPacks) :
        BroadcastReceiver(),
        DownloadRootData,
        LoadListener {

    /**
     * Collects the name of every extracted entry for the log after extraction; nothing here clears
     * it, so a second unzip on the same instance appends to the earlier list.
     */
    val sb = StringBuilder()
    private val ZIP_FILE_NAME_LOCAL = Hashes.hash("zipote.zip")

    private val uiJob = Job()
    /**
     * onReceive launches its coroutine in this scope on the main dispatcher and then moves unzip
     * onto the IO dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + uiJob)

    var uriPathZip = Uri.Builder()
            .scheme("file")
            .appendPath(StickerContentProvider.BASE_DIR_TO_STORE_ALL_THE_STICKERS)
            .build()
    /**
     * The download destination, which is also the file that unzip reads and deletZipFile removes.
     */
    val uriPath = uriPathZip.buildUpon()
            .appendPath(ZIP_FILE_NAME_LOCAL)
            .build()

    /**
     * An AsyncTask can be executed only once, so callBack checks for PENDING, and later calls on
     * this instance do not reload.
     */
    private var loadListAsyncTask = LoadListAsyncTask(this)

    /**
     * Guards registration so the receiver is never registered twice; unregistering a receiver that
     * is not registered makes Android throw IllegalArgumentException.
     */
    private var receiverRegistered = false

    private fun unregisterSelf() {
        if (receiverRegistered) {
            App.APP.unregisterReceiver(this)
            receiverRegistered = false
        }
    }

    override fun getRootContent() {

        //primero registra un listener en la cola de descargas para saber cuando termina la descarga
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Registration happens before anything is enqueued, so the completion broadcast cannot
        // arrive before the receiver is listening.
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(App.APP, this, filter, ContextCompat.RECEIVER_EXPORTED)
            receiverRegistered = true
        }

        Logger.log("URL DEL ZIP :: $zipUrl")
        // With an unusable URL the method unregisters and returns without calling callBack, so the
        // listener receives no list.
        if (!Patterns.WEB_URL.matcher(zipUrl).matches()) {
            unregisterSelf()
            return
        }

        val uri = Uri.parse(zipUrl)

        //crea el objeto para realizar la descarga
        val request = DownloadManager.Request(uri)
                .setTitle("stickers")
                .setDescription("Descargando...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(uriPath)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

        val zipWrapperVersion = ZipVersionControl.getZipWrapperVersion()
        // With the default preferences (old "old", new "new", nothing in progress) this is true,
        // so the first run downloads. While a download is marked in progress, a repeat call skips
        // the enqueue and goes directly to callBack.
        if (zipWrapperVersion.deboActualizar()) {
            val downloadManager = App.APP.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            //encola el objeto para que se inicie la descarga
            this.downloadID = downloadManager.enqueue(request)

            // The id and the in-progress flag are persisted because onReceive reads the id from
            // preferences rather than from this field.
            zipWrapperVersion.actualizacionEnProgreso = true
            zipWrapperVersion.downloadIdentifier = downloadID
            zipWrapperVersion.saveZipWrapperVersion()
            Logger.log("Inicia la descarga del zip del paquete " + this.downloadID)
        } else {
            Logger.log("ya se tienen los datos simplemente reporta que pueden leerse")
            this.callBack()
        }
    }

    override fun showStickerPack(paquetes: ArrayList<StickerPack>?) {
        // A null result becomes an empty list, so the listener always gets a non-null list.
        if (paquetes == null) {
            listener.postListadoDePaquetes(ArrayList())
        } else {
            listener.postListadoDePaquetes(paquetes)
        }
    }

    fun callBack() {
        StickerResponse.storeVersion()
        if (loadListAsyncTask.status == AsyncTask.Status.PENDING) {
            loadListAsyncTask.execute()
        }
    }

    override fun cancel() {
        unregisterSelf()
    }

    /**
     * The id returned by enqueue; it is copied into the persisted state, which is what onReceive
     * compares against.
     */
    var downloadID: Long = 0;

    override fun onReceive(context: Context?, intent: Intent?) {
        val zipWrapperVersion: ZipVersionControl
        // A null intent gives null here, which fails the match below.
        val referenceId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

        zipWrapperVersion = ZipVersionControl.getZipWrapperVersion()
        Logger.log("Termino la descarga del zip  con id $referenceId")
        zipWrapperVersion.downloadIdentifier.let {
            // Broadcasts for other downloads are ignored, and the receiver stays registered for
            // the matching one.
            if (referenceId?.equals(it) == true) {
                Logger.log("y coincide")
                unregisterSelf()
                uiScope.launch {
                    withContext(Dispatchers.IO) {
                        unzip()
                    }
                }
            }
        }

    }

    /**
     * Runs on the IO dispatcher. It reads the downloaded zip entry by entry with a 1024-byte
     * buffer, skips entries that resolve outside the base directory, and writes directories and
     * files under it. On success it deletes the zip and sets oldVersion to newVersion. Whether it
     * succeeds or hits an IOException, it ends by calling callBack.
     */
    fun unzip() {
        val buffer = ByteArray(1024)
        var zipStream: ZipInputStream? = null
        var outStream: OutputStream? = null
        try {
            val file: File? = uriPath.toFile()
            val fileInputStream = FileInputStream(file)
            val zipInputStream = ZipInputStream(fileInputStream)
            zipStream = zipInputStream

            var zipEntry = zipInputStream.nextEntry

            this.deletePreviousUnzipedFiles()

            val baseDir = uriPathZip.toFile()

            while (zipEntry != null) {
                val filename = zipEntry.name
                val localOutput = uriPathZip.buildUpon().appendPath(filename).build()

                val newFile = localOutput.toFile()

                // Blocks entries whose names climb out of the base directory; for example, "../x"
                // canonicalizes to the parent directory and is skipped.
                if (!isInsideDir(baseDir, newFile)) {
                    //la entrada apunta fuera del directorio destino, se omite
                    Logger.log("Entrada omitida", filename)
                    zipInputStream.closeEntry()
                    zipEntry = zipInputStream.nextEntry
                    continue
                }

                // create all non exists folders
                newFile.parent?.let { File(it).mkdirs() }
                sb.append(zipEntry.name).append("\n")

                if (zipEntry.isDirectory) {
                    //si es un directorio sigue con el siguiente elemento
                    zipInputStream.closeEntry()
                    zipEntry = zipInputStream.nextEntry
                    continue
                }

                var fileOutputStream:OutputStream?

                // write file content
                if (filename.contains("contents.json")) {
                    // contents.json is held in memory and never written to disk; toString decodes
                    // the bytes with the platform default charset.
                    fileOutputStream = ByteArrayOutputStream(1024 * 10)
                    //al momento de leer los bytes de esa forma te ahorras el timpo de salvar el json y leerlo despues
                } else {
                    // Any other entry overwrites whatever file already exists at that path.
                    fileOutputStream = FileOutputStream(newFile)
                }
                // Kept so the finally block can close a stream that is left open if an exception
                // occurs during the copy.
                outStream = fileOutputStream

                // read returns -1 at the end of the current entry, so the loop copies just this
                // entry in chunks of at most 1024 bytes.
                var len = zipInputStream.read(buffer)
                while (len > 0) {
                    fileOutputStream.write(buffer, 0, len)
                    len = zipInputStream.read(buffer)
                }

                if (filename.contains("contents.json")) {
                    // procesa el json leido en memoria y registra los paquetes que contiene
                    val response = StickerResponse().creteAndStore(fileOutputStream.toString(), true)
                    // The packs parsed from the JSON are registered with the content provider
                    // before the list is loaded in callBack.
                    StickerContentProvider.addMatchers(response?.sticker_packs)
                }

                //cerrar el flujo de datos
                fileOutputStream.close()
                zipInputStream.closeEntry()

                //leer la siguiente entrada
                zipEntry = zipInputStream.nextEntry
            }

            zipInputStream.closeEntry()
            zipInputStream.close()
            fileInputStream.close()
            Logger.log("ARCHIVOS DESCOMPRIMIDOS", sb.toString())
            //una vez que se ha descomprimido el zip, debemos eliminarlo antes de continuar con el siguiente
            this.deletZipFile()

            //guarda la version descragada : evita que vuelv a descargarse la misma version

            val zipWrapperVersion = ZipVersionControl.getZipWrapperVersion()
            // Making the versions equal keeps deboActualizar false until a different newVersion is
            // stored.
            zipWrapperVersion.oldVersion = zipWrapperVersion.newVersion
            zipWrapperVersion.actualizacionEnProgreso = false
            zipWrapperVersion.downloadIdentifier = -1
            zipWrapperVersion.saveZipWrapperVersion()

        } catch (e: IOException) {
            // After a failure the stored version is kept but the pending download mark is cleared,
            // so a later call can download again; callBack still runs on whatever files exist.
            Logger.log(e)
            val zipWrapperVersion = ZipVersionControl.getZipWrapperVersion()
            zipWrapperVersion.actualizacionEnProgreso = false
            zipWrapperVersion.downloadIdentifier = -1
            zipWrapperVersion.saveZipWrapperVersion()
        } finally {
            try { outStream?.close() } catch (e: IOException) { }
            try { zipStream?.close() } catch (e: IOException) { }
        }

        // breve pausa antes de cargar la lista de paquetes
        Thread.sleep(100L)
        // Runs after both success and IOException, so the pack list is loaded from whatever files
        // are present.
        this.callBack()
    }

    /**
     * Canonical paths resolve ".." and symlinks. Appending the separator stops a sibling such as
     * "/d/stickers2" from matching a base of "/d/stickers".
     */
    private fun isInsideDir(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    private
    /**
     * Deletes the downloaded archive after extraction and logs whether the delete succeeded.
     */
    fun deletZipFile() {
        val zipFile = uriPath.toFile()
        if (zipFile.exists()) {
            val deleted = zipFile.delete()
            Logger.log("Zip file eliminado", deleted.toString())
        }
    }
    private
    fun deletePreviousUnzipedFiles() {
        uriPathZip.toFile()
        Logger.log("unzip file eliminado:: false")
    }
}
