package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Records what reaches the Eclipse log while it is open.
 */
public class LogRecorder implements ILogListener, AutoCloseable {
	public final List<IStatus> statuses = new ArrayList<IStatus>();

	public LogRecorder() {
		Platform.addLogListener(this);
	}

	@Override
	public void logging(IStatus status, String plugin) {
		statuses.add(status);
	}

	/** The messages of the recorded statuses, one a line. */
	public String messages() {
		StringBuilder all = new StringBuilder();
		for (IStatus status : statuses)
			all.append(status.getMessage()).append('\n');
		return all.toString();
	}

	@Override
	public void close() {
		Platform.removeLogListener(this);
	}
}
