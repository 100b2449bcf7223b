/*
 * Turns plain messages, intents, bundles, throwables, arbitrary objects, view geometry, display
 * metrics, elapsed times and class constants into text and writes it to Logcat with
 * android.util.Log.d. The string log method builds a header in cabecera: the caller's stack info,
 * a running number, or nothing. mainLog then splits header plus message into chunks of at most
 * 3500 characters. Most entry points first pass a LogsCatalog gate, and many hand their text to a
 * catalog that supplies tag and color. init must run first to set the switch, tag, package name
 * and display metrics, and config sets the defaults that later calls read.
 */
package com.pm.logs.log

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

object Logger {
    /**
     * Marker placed between header and message and in front of every chunk after the first, so
     * continuation pieces of a split line can be told apart.
     */
    private const val TOKEN_CHARACTER = "\u2234"// ∴
    /**
     * Maximum characters handed to one Log.d call by mainLog.
     */
    private const val INTERVAL_LENGTH = 3500
    /**
     * Float reciprocal so the chunk count is a multiplication: 8000 characters give ceil(8000 ×
     * 1/3500) = 3 chunks.
     */
    private val INTERVAL_LENGTH_INVERSE = 1f / INTERVAL_LENGTH
    /**
     * These four flags are the defaults that every overload and default parameter reads at call
     * time when the caller leaves the argument out; config rewrites them.
     */
    internal var COMPLETE = false
    private var HEADERLESS = false
    private var EMPTY = false
    private var BLOCK_OR_LINE = true
    /**
     * Chunking loop state is kept in fields, not locals, so it is shared by all calls and mainLog
     * must run under the object lock.
     */
    private var tokenCharacter: String = ""
    private var segmentos: Int = 0
    private var inicio: Int = 0
    private var fin: Int = 0
    private var counter: Int = 0
    private var size: Int = 0
    /**
     * Header for the line being written. log fills or clears it and mainLog reads it immediately
     * after, so both steps belong under the same lock.
     */
    private val cabecera = StringBuilder()
    /**
     * Header, marker and colored message joined, which mainLog slices into chunks.
     */
    private val text = StringBuilder()
    /**
     * Master switch taken from init's debug flag; when false, checkEnable reports every catalog as
     * off.
     */
    private var active = true
    /**
     * Number shown in headerless headers; it is incremented after each use and reset to 0 by init.
     */
    internal var GLOBAL_COUNTER = 0L

    /**
     * Default Log.d tag until init replaces it with globalTag; catalog tags are derived from it
     * through getTag.
     */
    internal var TAG = "SET A TAG FIRST"
    internal var FTAG = "SET A TAG FIRST"
    /**
     * Package name removed from class names in logLifeCycle labels.
     */
    internal var PACKAGE_NAME = ""

    /**
     * Replaces all four default flags at once; calls that pass their own values are unaffected.
     */
    @JvmStatic
    fun config(
        complete: Boolean = false, headerless: Boolean = false,
        empty: Boolean = false, blockOrLine: Boolean
    ) {
        COMPLETE = complete
        HEADERLESS = headerless
        EMPTY = empty
        BLOCK_OR_LINE = blockOrLine
    }

    /**
     * Java-callable shorthands: the flags they omit are reset to false rather than kept at their
     * current values.
     */
    @JvmStatic
    fun config(blockOrLine: Boolean) = config(false, false, false, blockOrLine)

    @JvmStatic
    fun config(complete: Boolean, blockOrLine: Boolean) =
        config(complete, false, false, blockOrLine)

    @JvmStatic
    fun config(complete: Boolean, headerless: Boolean, blockOrLine: Boolean) =
        config(complete, headerless, false, blockOrLine)

    /**
     * Utilizar esta funcion para inicializar la clase Log
     *
     * @param app Conteto a nivel de toda la aplicación
     * @param debug Determina si el log es activo o Inactivo
     */
    @JvmStatic
    fun init(app: Context, debug: Boolean, globalTag: String) {
        // Restarts numbering so headerless lines count again from 0 after each init.
        GLOBAL_COUNTER = 0L
        // debug = false silences every entry point that consults checkEnable.
        active = debug
        PACKAGE_NAME = app.packageName
        TAG = globalTag
        FTAG = "F$TAG"
        (TAG + " ").repeat(30).run { Log.d(LogsCatalog.NONE.getTag(TAG), ColorLog.M1_MAROON_SYS.colorful(this)) }
        (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
    }

    /**
     * True means skip: either the global switch is off or the given catalog is inactive.
     */
    private fun checkEnable(catalog: LogsCatalog): Boolean = !active || !catalog.isActive

    /**
     * Central string path: chooses the header mode, then hands header and message to mainLog under
     * one lock.
     */
    @Synchronized
    @JvmStatic
    fun log(
        msg: String?,
        complete: Boolean = COMPLETE,
        headerless: Boolean = HEADERLESS,
        empty: Boolean = EMPTY,
        blockOrLine: Boolean = BLOCK_OR_LINE,
        customTag: String = TAG,
        color: ColorLog = ColorLog.NONE
    ) {
        // Only the MSG catalog is checked here, so callers that pass a catalog's tag and color
        // still depend on MSG being active.
        if (checkEnable(LogsCatalog.MSG)) return
        // Three header modes. empty clears the header. headerless writes a colored running number
        // such as "No. 7 => ". Otherwise fillCabecera derives the header from the caller's stack.
        if (!empty) if (headerless) {
            cabecera.setLength(0)
            cabecera.append(ColorLog.M10_LIME_SYS.colorful("No. ${GLOBAL_COUNTER++} => "))
        } else fillCabecera(complete, blockOrLine)
        else
            cabecera.setLength(0)
        // A null message prints as the text "null"; the empty flag also becomes mainLog's first
        // argument.
        mainLog(empty, msg ?: "null", customTag, color)
    }

    /**
     * Writes cabecera plus message to Logcat in pieces, reusing the shared buffers and counters.
     */
    @Synchronized
    private fun mainLog(
        segmentado: Boolean,
        msg: String,
        customTag: String = TAG,
        color: ColorLog = ColorLog.NONE
    ) {
        // The condition reduces to PActive || segmentado: with PActive off, only calls made with
        // empty = true still print.
        if (!PActive && segmentado || PActive) {
            text.setLength(0)
            text.append(cabecera).append(TOKEN_CHARACTER).append(color.colorful(msg))
            size = text.length
            // Rounded up, so any partial tail gets its own chunk; with the marker always appended,
            // size is at least 1 and segmentos at least 1.
            segmentos = ceil(size.toDouble() * INTERVAL_LENGTH_INVERSE).toInt()

            // Reset because these fields keep their values from the previous call.
            counter = 0
            inicio = 0
            tokenCharacter = ""

            // Logcat truncates long lines, so the text is written in chunks
            do {
                counter++
                fin = if (counter != segmentos && segmentos != 0) counter * INTERVAL_LENGTH else size
                // Each chunk is wrapped in the color again, and from the second one on it starts
                // with the marker.
                Log.d(customTag, "$tokenCharacter${color.colorful(text.substring(inicio, fin))}")
                tokenCharacter = TOKEN_CHARACTER
                inicio = fin
            } while (inicio < size)
        }
    }

    /**
     * Header is the first element of getInfo's pair, then the string form of M10_LIME_SYS and the
     * ANSI reset sequence; the second element is not used. In block mode a newline follows, so the
     * message starts on its own line.
     */
    private fun fillCabecera(complete: Boolean = COMPLETE, blockOrLine: Boolean) {
        getInfo(complete, blockOrLine).run {
            cabecera.setLength(0)
            cabecera.append(first).append(ColorLog.M10_LIME_SYS).append("\u001B[0m")
            if (blockOrLine) cabecera.append("\n")
        }
    }

    /**
     * Returns what getMessageyPaquete gives for the chosen layout, or two empty strings when that
     * is null, so fillCabecera always receives a pair.
     */
    private fun getInfo(complete: Boolean = COMPLETE, blockOrLine: Boolean): Pair<String, String> {
        // The exception captures the caller's stack to build the header
        try {
            throw InfoException(complete)
        } catch (e: InfoException) {
            return e.getMessageyPaquete(blockOrLine) ?: Pair("", "")
        }
    }

    /**
     * Add a label and color to the log
     *
     * -> LogsCatalog.MSG
     *
     * @param msg Message
     * @param complete If is true show all stacks
     * @param headerless If is true
     * @param empty flag for clean cabecera
     * @param blockOrLine  for separate the package and label
     * @param catalog The catalog have properties with label
     */
    @JvmStatic
    fun log(
        msg: String?,
        complete: Boolean = COMPLETE,
        headerless: Boolean = HEADERLESS,
        empty: Boolean = EMPTY,
        blockOrLine: Boolean = BLOCK_OR_LINE,
        catalog: LogsCatalog
    ) {
        // Forwards the catalog's tag and color to the string path; the gate applied there is
        // MSG's, not this catalog's own flag.
        log(
            msg = msg,
            complete = complete,
            headerless = headerless,
            empty = empty,
            blockOrLine = blockOrLine,
            customTag = catalog.getTag(TAG),
            color = catalog.color
        )
    }


    /**
     * Prints the display metrics captured by init; they are not re-read per call, so the values
     * are those from init time.
     */
    @JvmStatic()
    fun logDensity(
        complete: Boolean = COMPLETE, headerless: Boolean = HEADERLESS,
        empty: Boolean = EMPTY, blockOrLine: Boolean = BLOCK_OR_LINE
    ) {
        if (checkEnable(LogsCatalog.CHARACTERISTICS)) return
        LogsCatalog.CHARACTERISTICS.log(
            """
        |   density               :${metrics.density}
        |   densityDpi            :${metrics.densityDpi}
        |   density.xdpi          :${metrics.xdpi}
        |   density.widthPixels   :${metrics.widthPixels}
        |   density.ydpi          :${metrics.ydpi}
        |   density.heightPixels  :${metrics.heightPixels}
        |   density.scaledDensity :${metrics.scaledDensity}""".trimMargin(),
            complete, headerless, empty, blockOrLine
        )
    }

    /**
     * Each call adds one more Life observer, so registering the same owner twice adds two. The
     * label is the class name with the package removed plus the hash in uppercase hex:
     * com.app.ui.MainActivity under package com.app with hash 6699 becomes ".ui.MainActivity ::
     * 1A2B  ".
     */
    @JvmStatic
    @Synchronized
    fun logLifeCycle(lifecycle: LifecycleOwner) {
        if (checkEnable(LogsCatalog.LIFECYCLE)) return
        val c: Class<out LifecycleOwner> = lifecycle::class.java
        lifecycle.lifecycle.addObserver(
            Life(
                (c.name.replace(
                    PACKAGE_NAME, "", false
                ) + " :: " + lifecycle.hashCode().toLong().toString(16).uppercase(Locale.US) + "  ")
            )
        )
    }

    /**
     * Writes the intent's action, type, categories, package, data and component under the INTET
     * catalog, separated as blockOrLine selects.
     */
    @Synchronized
    @JvmStatic
    fun log(
        intent: Intent?,
        complete: Boolean = COMPLETE,
        headerless: Boolean = HEADERLESS,
        empty: Boolean = EMPTY,
        blockOrLine: Boolean = BLOCK_OR_LINE
    ) {
        if (checkEnable(LogsCatalog.INTET)) return
        // A null intent is reported through ALERT rather than INTET.
        if (intent == null) {
            LogsCatalog.ALERT.log("INTENT null", complete, headerless, empty, blockOrLine)
            return
        }
        StringBuilder().apply {
            // s is the separator that getblockOrLineChar returns for the chosen layout; it sits
            // between fields and also ends the text.
            val s = getblockOrLineChar(blockOrLine)
            append("Action::    \t").append(intent.action).append(s)
                .append("Type::      \t").append(intent.type).append(s)
                .append("Categories::   ").append(intent.categories).append(s)
                .append("Package::   \t").append(intent.`package`).append(s)
                .append("Data::      \t").append(intent.data).append(s)
                .append("Component:: \t").append(intent.component)
            // Intent.getIdentifier exists only from API 29 (Q), so the field is added only on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                append(s).append("Identifier::\t").append(intent.identifier)
        }.run { LogsCatalog.INTET.log(this.append(getblockOrLineChar(blockOrLine)).toString(), complete, headerless, empty, blockOrLine) }

    }

    /**
     * Para poder mostrar el error fatal se debe levantar el error
     */
    @Synchronized
    @JvmStatic
    @Throws(Error::class)
    fun log(
        ex: Throwable,
        msg: String = "",
        complete: Boolean = COMPLETE,
        headerless: Boolean = HEADERLESS,
        empty: Boolean = EMPTY,
        blockOrLine: Boolean = BLOCK_OR_LINE
    ) {
        // The Error rethrow below happens only after this gate passes; with EXCEPTIONS or the
        // global switch off, an Error passed here returns silently.
        if (checkEnable(LogsCatalog.EXCEPTIONS)) return
        // Errors propagate to the caller instead of being logged; only non-Error throwables are
        // formatted.
        if (ex is Error) throw ex
        // The stack trace is rendered into an in-memory buffer; use closes the writer, which
        // flushes it before the bytes are read.
        val output = ByteArrayOutputStream()
        PrintWriter(output).use { writer ->
            ex.printStackTrace(writer)
            writer.flush()
            writer.close()
        }
        // If UTF-8 decoding is rejected, the exception's own text goes through the plain string
        // path instead.
        try {
            LogsCatalog.EXCEPTIONS.log(output.toString("UTF-8"), complete, headerless, empty, blockOrLine)
        } catch (e: UnsupportedEncodingException) {
            log(e.toString(), complete, headerless, empty, blockOrLine)
        }
    }


    /**
     * Muestra una colección , corresponde para los datos serializable se usan las llaves y valores
     */
    @JvmStatic
    fun log(
        bundle: Bundle?,
        msg: String = "",
        color: ColorLog = LogsCatalog.DUMP.color,
        complete: Boolean = COMPLETE,
        headerless: Boolean = HEADERLESS,
        empty: Boolean = EMPTY,
        blockOrLine: Boolean = BLOCK_OR_LINE
    ) {
        // Dumps each key of the bundle with its formatted value under DUMP.
        if (checkEnable(LogsCatalog.DUMP)) return
        val s = getblockOrLineChar(blockOrLine)

        // A null or empty bundle produces no output at all, unlike the intent path, which reports
        // null.
        if (bundle == null || bundle.isEmpty) return
        // Text is the optional msg plus separator, Bundle.toString(), a separator, then "key
        // value" per key joined by separators. Values go through objectFormat with the global
        // BLOCK_OR_LINE, not this call's flag, and null values print "null".
        LogsCatalog.DUMP.log(
            (if (msg.isNotEmpty()) "$msg$s" else "").plus(
                StringBuilder("").append(bundle).append(s).append(
                    bundle.keySet().map { i -> "$i ${bundle.get(i)?.objectFormat() ?: "null"}" }
                        .joinToString(s)
                )
            ), complete, headerless, empty, blockOrLine, color
        )
    }

    /**
     * Dump method line by line
     *
     * -> LogsCatalog.DUMP
     *
     * @param obj El objeto a revizar
     * @param msg Message
     * @param complete If is true show all stacks
     * @param headerless If is true
     * @param empty flag for clean cabecera
     * @param blockOrLine  for separate the package and label
     * @param color The Ascci color for the text in the console
     */
    @Synchronized
    @JvmStatic
    fun log(
        obj: Any?,
        msg: String = "",
        color: ColorLog = LogsCatalog.DUMP.color,
        complete: Boolean = COMPLETE,
        headerless: Boolean = HEADERLESS,
        empty: Boolean = EMPTY,
        blockOrLine: Boolean = BLOCK_OR_LINE
    ) {
        (obj as? LogsCatalog)?.let {
            // A LogsCatalog passed as obj is treated as a target: msg is logged under that catalog
            // behind its own gate, DUMP is not consulted, and the method returns either way.
            if (!checkEnable(it)) {
                it.log(msg, complete, headerless, empty, blockOrLine, color)
            }
            return
        }
        // From here on, all objects go through the DUMP gate.
        if (checkEnable(LogsCatalog.DUMP)) return

        // Null prints "Null", a String prints as is, and anything else gets the reflective summary
        // from objectFormat.
        LogsCatalog.DUMP.log(
            "${if (msg.isNotEmpty()) "$msg${getblockOrLineChar(blockOrLine)}" else ""}${
                if (obj == null) "Null"
                else if (obj is String) obj
                else obj.objectFormat(blockOrLine)
            }",
            complete, headerless, empty, blockOrLine, color
        )
    }

    /**
     * Builds a summary with simple name, full name, superclass, interfaces, hashCode and toString,
     * joined by the separator and ending with one. Strings are returned unchanged, so bundle
     * string values are not expanded.
     */
    private fun Any.objectFormat(blockOrLine: Boolean = BLOCK_OR_LINE): String {
        if (this is String) return this
        val s = getblockOrLineChar(blockOrLine)
        return StringBuilder().apply {
            setLength(0)
            val c = this@objectFormat::class.java
            append("SimpleName():: ").append(c.simpleName).append(s)
                .append("Name():: ").append(c.name).append(s)
                .append("Superclass():: ").append(c.superclass).append(s)
                .append("Interfaces():: ").append(c.interfaces.joinToString(s))
            append(s).append("HashCode():: ").append(this@objectFormat.hashCode())
                .append(s).append("String():: ").append(this@objectFormat.toString())
            append(s)
        }.toString()
    }


    /**
     * True when the name holds at least one ASCII letter: "MAX_1" passes, "_1" does not.
     */
    private val hasLetter: (String) -> Boolean =
        { it.matches(Regex(".*[A-Z].*")) || it.matches(Regex(".*[a-z].*")) }

    /**
     * Create a log with the constants of a Java Class
     * @param clazz Class  a revizar
     * @param mathcer Condición para filtrar los nombres de las constantes
     * @see LogsCatalog.NUMERIC_CONSTANTS
     */
    @JvmStatic()
    fun createLogOfConstants(
        clazz: Class<*>, mathcer: (String) -> Boolean = hasLetter
    ) {

        // Picks fields declared directly on clazz, of any visibility, whose name uppercase leaves
        // unchanged and that pass the matcher. Each match adds `Name.FIELD -> "FIELD"` and a line
        // break. Only names are printed, not field values, and all matches go out as one
        // NUMERIC_CONSTANTS entry.
        StringBuilder().run {
            clazz.declaredFields.filter { it.name.uppercase(Locale.US) == it.name && mathcer(it.name) }
                .forEach {
                    append(
                        """|${clazz.name}.${it.name} -> "${it.name}" 
            | 
        """.trimMargin()
                    )
                }
            LogsCatalog.NUMERIC_CONSTANTS.log(this.toString())
        }
    }

    /**
     * One builder and one rect serve every listener logPositions registers; the builder is cleared
     * after each dump.
     */
    private val sbPosition = StringBuilder()
    private val rectPosition = Rect()

    @JvmStatic()
    fun logPositions(
        view: View?, msg: String,
        color: ColorLog = LogsCatalog.VIEWS.color,
        complete: Boolean = COMPLETE,
        headerless: Boolean = HEADERLESS,
        empty: Boolean = EMPTY,
        blockOrLine: Boolean = BLOCK_OR_LINE
    ) {

        // The gate is checked once, at registration; the listener added below logs on later passes
        // without checking again.
        if (checkEnable(LogsCatalog.VIEWS)) return
        val s = getblockOrLineChar(blockOrLine)
        // A null view logs nothing, and the builder is left empty.
        if (view == null) {
            sbPosition.append(msg).append("NULL or logs dissable")
            sbPosition.setLength(0)
            return
        }
        // The listener is never removed, so it dumps on every pre-draw pass of the tree; returning
        // true lets each draw proceed.
        view.getViewTreeObserver().addOnPreDrawListener {
            // rectPosition is refreshed before the text below reads it.
            view.getGlobalVisibleRect(rectPosition)
            """
                 |${msg}
                 |${if (view.parent != null) "Parent :: ${view.parent}" else ""}
                 |ClassName      :: ${view.javaClass.name}
                 |Width          :: ${view.width}
                 |Height         :: ${view.height}
                 |MeasuredWidth  :: ${view.measuredWidth}
                 |MeasuredHeight :: ${view.measuredHeight}
                 |X              :: ${view.x}
                 |Y              :: ${view.y}
                 |ScaleX         :: ${view.scaleX}
                 |ScaleY         :: ${view.scaleY}
                 |ScrollX        :: ${view.scrollX}
                 |ScrollY        :: ${view.scrollY}
                 |TranslationX   :: ${view.translationX}
                 |TranslationY   :: ${view.translationY}
                 |PivotX         :: ${view.pivotX}
                 |PivotY         :: ${view.pivotY}
                 |Rotation       :: ${view.rotation}
                 |RotationX      :: ${view.rotationX}
                 |RotationY      :: ${view.rotationY}
                 |Bottom         :: ${view.bottom}
                 |Top            :: ${view.top}
                 |Left           :: ${view.left}
                 |Right          :: ${view.right}
                 |visibility     :: ${visibilidades[view.visibility / 4]}
                 |nAlpha         :: ${view.alpha}
                 |Rect           :: ${rectPosition.toShortString()}
                 """.trimMargin().replace("\n", s).let(sbPosition::append)
            // Z, TranslationZ and Elevation are added after the template, joined by the same
            // separator.
            sbPosition.append(s).append(
                "Z :: " + view.z + s +
                        "TranslationZ :: " + view.translationZ + s +
                        "Elevation :: " + view.elevation + " "
            )

            LogsCatalog.VIEWS.log(sbPosition.toString(), complete, headerless, empty, blockOrLine, color)
            // Cleared so the next pass, or another view's listener, starts from empty.
            sbPosition.setLength(0)
            true
        }

    }

    /**
     * Indexed by visibility / 4: View.VISIBLE 0, INVISIBLE 4 and GONE 8 map to 0, 1 and 2.
     */
    private val visibilidades = arrayOf("VISIBLE", "INVISIBLE", "GONE")

    /**
     * Splits the elapsed nanoseconds into hours, minutes, seconds and milliseconds by subtracting
     * each whole unit. For 3,723,456,000,000 ns that gives 1 h, 2 min, 3 s and 456 ms, printed as
     * "01:02:03.456".
     */
    @JvmStatic()
    fun logTime(
        startTimeNanos: Long, msg: String = "",
        endTimeNanos: Long = System.nanoTime()
    ) {
        if (checkEnable(LogsCatalog.TIME)) return
        val elapsedInNanos = endTimeNanos - startTimeNanos
        val hours = TimeUnit.NANOSECONDS.toHours(elapsedInNanos)
        val remainingMinutesInNanos = elapsedInNanos - TimeUnit.HOURS.toNanos(hours)
        val minutes = TimeUnit.NANOSECONDS.toMinutes(remainingMinutesInNanos)
        val remainingSecondsInNanos = remainingMinutesInNanos - TimeUnit.MINUTES.toNanos(minutes)
        val seconds = TimeUnit.NANOSECONDS.toSeconds(remainingSecondsInNanos)
        val remainingMillisInNanos = remainingSecondsInNanos - TimeUnit.SECONDS.toNanos(seconds)
        val milli = TimeUnit.NANOSECONDS.toMillis(remainingMillisInNanos)
        // The Formatter writes zero-padded fields after the message and a line break; use closes
        // it once the string is built.
        val mensajeFormatTime = Formatter().use {
            "$msg\nTiempo invertido:: " +
                    it.format("%1\$02d:%2\$02d:%3\$02d.%4\$03d", hours, minutes, seconds, milli)
        }
        // Sent with the TIME catalog's defaults; no header flags are passed.
        LogsCatalog.TIME.log(mensajeFormatTime)
    }

    /**
     * Filled only by init and read by logDensity.
     */
    private val metrics = DisplayMetrics()

    /**
     * With false, mainLog writes only calls made with empty = true.
     */
    var PActive = true


    /**
     * Java cannot use Kotlin default arguments, so these overloads take the end time at the moment
     * of the call.
     */
    @JvmStatic
    fun logTime(startTimeNanos: Long) {
        logTime(startTimeNanos, "", System.nanoTime())
    }

    @JvmStatic
    fun logTime(startTimeNanos: Long, msg: String) {
        logTime(startTimeNanos, msg, System.nanoTime())
    }

    /**
     * Java-facing overloads; the arguments they omit take the global defaults current at call
     * time.
     */
    @JvmStatic
    fun logPositions(view: View?, msg: String) {
        logPositions(
            view, msg, LogsCatalog.VIEWS.color, COMPLETE, HEADERLESS,
            EMPTY, BLOCK_OR_LINE
        )
    }

    @JvmStatic
    fun logPositions(view: View?, msg: String, color: ColorLog) {
        logPositions(view, msg, color, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun logPositions(
        view: View?, msg: String, color: ColorLog,
        complete: Boolean
    ) {
        logPositions(view, msg, color, complete, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun logPositions(
        view: View?, msg: String, color: ColorLog,
        complete: Boolean, headerless: Boolean
    ) {
        logPositions(view, msg, color, complete, headerless, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun logPositions(
        view: View?, msg: String, color: ColorLog, complete: Boolean, headerless: Boolean,
        empty: Boolean
    ) {
        logPositions(view, msg, color, complete, headerless, empty, BLOCK_OR_LINE)
    }

    /**
     * Uses the default filter: uppercase names that contain at least one letter.
     */
    @JvmStatic
    fun createLogOfConstants(clazz: Class<*>) {
        createLogOfConstants(clazz, hasLetter)
    }

    /**
     * Java-facing intent overloads that fill omitted flags from the current defaults.
     */
    @JvmStatic
    fun log(intent: Intent?) {
        log(intent, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(intent: Intent?, complete: Boolean) {
        log(intent, complete, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(intent: Intent?, complete: Boolean, headerless: Boolean) {
        log(intent, complete, headerless, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(intent: Intent?, complete: Boolean, headerless: Boolean, empty: Boolean) {
        log(intent, complete, headerless, empty, BLOCK_OR_LINE)
    }

    /**
     * Java-facing bundle overloads, which use DUMP's color unless one is given.
     */
    @JvmStatic
    fun log(bundle: Bundle?) {
        log(bundle, "", LogsCatalog.DUMP.color, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(bundle: Bundle?, msg: String) {
        log(bundle, msg, LogsCatalog.DUMP.color, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(bundle: Bundle?, msg: String, color: ColorLog) {
        log(bundle, msg, color, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(bundle: Bundle?, msg: String, color: ColorLog, complete: Boolean) {
        log(bundle, msg, color, complete, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(bundle: Bundle?, msg: String, color: ColorLog, complete: Boolean, headerless: Boolean) {
        log(bundle, msg, color, complete, headerless, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(
        bundle: Bundle?, msg: String, color: ColorLog, complete: Boolean,
        headerless: Boolean, empty: Boolean
    ) {
        log(bundle, msg, color, complete, headerless, empty, BLOCK_OR_LINE)
    }

    /**
     * Overload resolution picks the most specific type, so a value typed as String goes to the
     * string path and lands under MSG; the same text typed as Any is dumped under DUMP.
     */
    @JvmStatic
    fun log(obj: Any?) {
        log(obj, "", LogsCatalog.DUMP.color, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(obj: Any?, msg: String) {
        log(obj, msg, LogsCatalog.DUMP.color, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(obj: Any?, msg: String, color: ColorLog) {
        log(obj, msg, color, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(obj: Any?, msg: String, color: ColorLog, complete: Boolean) {
        log(obj, msg, color, complete, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(obj: Any?, msg: String, color: ColorLog, complete: Boolean, headerless: Boolean) {
        log(obj, msg, color, complete, headerless, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun log(
        obj: Any?, msg: String, color: ColorLog, complete: Boolean,
        headerless: Boolean, empty: Boolean
    ) {
        log(obj, msg, color, complete, headerless, empty, BLOCK_OR_LINE)
    }

    /**
     * Plain message overloads write with the global TAG and no color.
     */
    @JvmStatic
    fun log(msg: String?) {
        log(msg, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE, TAG, ColorLog.NONE)
    }

    /**
     * Catalog variants still pass through the MSG gate in the string path.
     */
    @JvmStatic
    fun log(msg: String?, catalog: LogsCatalog) {
        log(msg, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE, catalog)
    }

    @JvmStatic
    fun log(msg: String?, complete: Boolean) {
        log(msg, complete, HEADERLESS, EMPTY, BLOCK_OR_LINE, TAG, ColorLog.NONE)
    }

    @JvmStatic
    fun log(msg: String?, complete: Boolean, catalog: LogsCatalog) {
        log(msg, complete, HEADERLESS, EMPTY, BLOCK_OR_LINE, catalog)
    }

    @JvmStatic
    fun log(msg: String?, complete: Boolean, headerless: Boolean) {
        log(msg, complete, headerless, EMPTY, BLOCK_OR_LINE, TAG, ColorLog.NONE)
    }

    @JvmStatic
    fun log(msg: String?, complete: Boolean, headerless: Boolean, catalog: LogsCatalog) {
        log(msg, complete, headerless, EMPTY, BLOCK_OR_LINE, catalog)
    }

    @JvmStatic
    fun log(msg: String?, complete: Boolean, headerless: Boolean, empty: Boolean) {
        log(msg, complete, headerless, empty, BLOCK_OR_LINE, TAG, ColorLog.NONE)
    }

    @JvmStatic
    fun log(msg: String?, complete: Boolean, headerless: Boolean, empty: Boolean, catalog: LogsCatalog) {
        log(msg, complete, headerless, empty, BLOCK_OR_LINE, catalog)
    }

    @JvmStatic
    fun log(
        msg: String?, complete: Boolean, headerless: Boolean, empty: Boolean,
        blockOrLine: Boolean
    ) {
        log(msg, complete, headerless, empty, blockOrLine, TAG, ColorLog.NONE)
    }

    @JvmStatic
    fun log(
        msg: String?, complete: Boolean, headerless: Boolean, empty: Boolean,
        blockOrLine: Boolean, customTag: String
    ) {
        log(msg, complete, headerless, empty, blockOrLine, customTag, ColorLog.NONE)
    }

    /**
     * These Throwable overloads inherit the rule that an Error is rethrown only while EXCEPTIONS
     * logging is enabled.
     */
    @JvmStatic
    @Throws(Error::class)
    fun log(ex: Throwable) {
        log(ex, "", COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    @Throws(Error::class)
    fun log(ex: Throwable, msg: String) {
        log(ex, msg, COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    @Throws(Error::class)
    fun log(ex: Throwable, msg: String, complete: Boolean) {
        log(ex, msg, complete, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    @Throws(Error::class)
    fun log(ex: Throwable, msg: String, complete: Boolean, headerless: Boolean) {
        log(ex, msg, complete, headerless, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    @Throws(Error::class)
    fun log(ex: Throwable, msg: String, complete: Boolean, headerless: Boolean, empty: Boolean) {
        log(ex, msg, complete, headerless, empty, BLOCK_OR_LINE)
    }

    /**
     * Java-facing density overloads that fill the omitted flags from the current defaults.
     */
    @JvmStatic
    fun logDensity() {
        logDensity(COMPLETE, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun logDensity(complete: Boolean) {
        logDensity(complete, HEADERLESS, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun logDensity(complete: Boolean, headerless: Boolean) {
        logDensity(complete, headerless, EMPTY, BLOCK_OR_LINE)
    }

    @JvmStatic
    fun logDensity(complete: Boolean, headerless: Boolean, empty: Boolean) {
        logDensity(complete, headerless, empty, BLOCK_OR_LINE)
    }


}
