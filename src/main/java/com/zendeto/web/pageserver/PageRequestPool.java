/*
 * Keeps idle PageRequestManager threads for reuse and counts the managers handed out.
 * getRequestManager takes the oldest idle one, or starts a new thread when none is idle and the
 * count allows. A worker calls addRequestManager after each request to rejoin the idle list, and
 * destory kills the idle ones.
 */
package com.zendeto.web.pageserver;

import java.util.Vector;

public class PageRequestPool {
	
	private PageServer service;

	private Vector managers;

	private int active_size = 50;

	private int limit_size = 200;

	
	/**
	 * Starts at 1, rises with each manager handed out and falls with each one returned.
	 */
	private int clients=1;
	
	public PageRequestPool(PageServer service, int active, int limit) {
		this.service = service;
		if (active > 0) {
			active_size = active;
		}
		managers = new Vector(active_size);
		
		// A limit can only lower the default of 200: 300 keeps 200, while 100 gives 100.
		if (limit < limit_size)
			limit_size = limit;
	}

	public PageRequestManager getRequestManager() {
		PageRequestManager manager = null;
		synchronized (managers) {
			if (managers.size() < 1) {
				if (clients <= limit_size) {
					manager = new PageRequestManager(service);
					manager.start();
					clients++;
					return manager;

				} else {
					// No idle manager and the count is above limit_size, so the caller gets null.
					return null;
				}
			}
			manager = (PageRequestManager) managers.elementAt(0);
			managers.removeElementAt(0);

			clients++;

			return manager;
		}
	}

	public boolean addRequestManager(PageRequestManager manager) {
		synchronized (managers) {
			clients--;
			// false once the idle list holds active_size managers, which tells the worker to end.
			if (managers.size() < active_size) {
				managers.addElement(manager);
				return true;
			} else
				return false;
		}
	}

	public void destory() {
		PageRequestManager manager;
		synchronized (managers) {
			for (int i = 0; i < managers.size(); i++) {
				manager = (PageRequestManager) managers.elementAt(i);
				manager.kill();
				manager = null;
			}
		}
		managers.removeAllElements();
		managers = null;
		clients=0;
	}
}
