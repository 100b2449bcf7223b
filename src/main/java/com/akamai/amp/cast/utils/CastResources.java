/*
 * Holds integer Android resource ids that the cast queue UI needs: action ids for play now, add to
 * queue and play next, string ids for the queue-added messages, and menu ids for two add-to-queue
 * popups. It is a plain holder of getters and setters with no logic.
 */
package com.akamai.amp.cast.utils;

public class CastResources {

	/**
	 * Each id stays 0 until its setter runs, so callers must set them before reading.
	 */
	private int	idActionPlayNow,
				idActionAddToQueue,
				idActionPlayNext,
				stringQueueItemAddedToPlayNext,
				stringQueueItemAddedToQueue,
				menuPopupAddToQueue,
				menuDetachedPopupAddToQueue;


	/**
	 * This getter and the setter below read and write menuDetachedPopupAddToQueue, despite their
	 * shorter names.
	 */
	public int	getMenuPopupDetachedQueue() {
		return menuDetachedPopupAddToQueue;
	}

	public void	setMenuPopupDetachedQueue(int menuDetachedPopupAddToQueue) {
		this.menuDetachedPopupAddToQueue = menuDetachedPopupAddToQueue;
	}

	/**
	 * Stores the menu resource id for the add-to-queue popup.
	 */
	public void	setMenuPopupAddToQueue(int menuPopupResId) {
		this.menuPopupAddToQueue = menuPopupResId;
	}

	public int	getMenuPopupAddToQueue() {
		return menuPopupAddToQueue;
	}

	public int	getIdActionPlayNow() {
		return idActionPlayNow;
	}

	public void	setIdActionPlayNow(int idActionPlayNow) {
		this.idActionPlayNow = idActionPlayNow;
	}

	public int	getIdActionAddToQueue() {
		return idActionAddToQueue;
	}

	public void	setIdActionAddToQueue(int idActionAddToQueue) {
		this.idActionAddToQueue = idActionAddToQueue;
	}

	public int	getIdActionPlayNext() {
		return idActionPlayNext;
	}

	public void	setIdActionPlayNext(int idActionPlayNext) {
		this.idActionPlayNext = idActionPlayNext;
	}

	public int	getStringQueueItemAddedToPlayNext() {
		return stringQueueItemAddedToPlayNext;
	}

	public void	setStringQueueItemAddedToPlayNext(int stringQueueItemAddedToPlayNext) {
		this.stringQueueItemAddedToPlayNext = stringQueueItemAddedToPlayNext;
	}

	public int	getStringQueueItemAddedToQueue() {
		return stringQueueItemAddedToQueue;
	}

	public void	setStringQueueItemAddedToQueue(int stringQueueItemAddedToQueue) {
		this.stringQueueItemAddedToQueue = stringQueueItemAddedToQueue;
	}
}
