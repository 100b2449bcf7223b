package am.mediastre.mediastreamplatformsdkandroid.model.auto

/****************** Keep progress watching api ******************/

data class KeepWatchingResponse(val time: Long?, val progress: Long?)
