package com.lorridor.example;

import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.ide.wizard.ui.WizardUIPlugin;

/**
 * Starts the workbench and, on its window, opens the example wizard (no argument), the import
 * dialog (-import) or prints the wizard's possibilities (-possibilities); then ends.
 */
public class ExampleApplication implements IApplication {

	public static class EmptyPerspective implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
		}
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// let the launcher end the JVM when this application returns
		System.setProperty("osgi.noShutdown", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		final List<String> args = Arrays.asList((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
		final Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.lorridor.example.perspective"; //$NON-NLS-1$
				}

				@Override
				public void postStartup() {
					display.asyncExec(() -> {
						try {
							run(args, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
						} finally {
							// behind the workbench's own start-up events
							display.asyncExec(() -> PlatformUI.getWorkbench().close());
						}
					});
				}
			});
		} finally {
			display.dispose();
		}
		return IApplication.EXIT_OK;
	}

	private static void run(List<String> args, Shell shell) {
		if (args.contains("-import")) { //$NON-NLS-1$
			new ExampleImportDialog(shell).open();
		} else if (args.contains("-possibilities")) { //$NON-NLS-1$
			WizardUI ui = WizardUIPlugin.createWizardUI(ExampleWizard.WIZARD_ID);
			for (Object possibility : ui.getUIValuePossibilities())
				System.out.println(possibility);
		} else {
			new WizardDialog(shell, new ExampleWizard()).open();
		}
	}

	@Override
	public void stop() {
	}
}
