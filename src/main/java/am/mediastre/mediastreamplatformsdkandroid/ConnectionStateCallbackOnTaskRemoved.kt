/*
 * Relays each connection state value it receives unchanged to the receiver's
 * onConnectionStateUpdated method.
 */
package am.mediastre.mediastreamplatformsdkandroid

private class ConnectionStateCallbackOnTaskRemoved(private val receiver: VelbeVelServiceWithSync):(Int)->Unit{
  override fun invoke(state:Int){
    receiver.onConnectionStateUpdated(state)
  }
}
