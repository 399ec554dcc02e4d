/*
 * Starts a workbench, then runs every JUnit 5 class of this bundle whose name ends in Test on the
 * UI thread and tallies the results. The advisor's postStartup queues the run, and the run closes
 * the workbench when done, which lets createAndRunWorkbench return. The tally is printed and
 * turned into the exit code. Each test prints PASS or FAIL with its class, and a failure's stack
 * trace goes to standard output.
 */
package com.rallemex.xpc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the workbench, runs the JUnit 5 tests of this fragment in the UI thread, prints
 * "N passed, N failed" and answers 1 when a test failed.
 */
public class TestApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		// Slot 0 counts passes and slot 1 counts failures; it is an array so the anonymous advisor
		// and the lambda can update it.
		int[] counts = new int[2];
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective";
			}

			public void postStartup() {
				// asyncExec defers the run until the workbench is up, and keeps it on the UI
				// thread the tests need.
				display.asyncExec(() -> {
					try {
						run(counts);
					} catch (Exception e) {
						e.printStackTrace();
						// An error while finding or loading the classes counts as one failure, so
						// the exit code still reports it.
						counts[1]++;
					}
					// Closing the workbench ends createAndRunWorkbench, so the summary below is
					// printed only after all tests have run.
					PlatformUI.getWorkbench().close();
				});
			}
		});
		System.out.println(counts[0] + " passed, " + counts[1] + " failed");
		// Exit 0 needs no failures and at least one pass, so a run that finds no tests also
		// answers 1.
		return counts[1] == 0 && counts[0] > 0 ? EXIT_OK : Integer.valueOf(1);
	}

	static void run(int[] counts) throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List classes = new ArrayList();
		// findEntries gives null when nothing matches, which the null check turns into an empty
		// loop.
		for (Enumeration e = bundle.findEntries("/com", "*Test.class", true); e != null
				&& e.hasMoreElements();) {
			String path = ((java.net.URL) e.nextElement()).getPath();
			// An entry path such as "/com/rallemex/xpc/model/TypelibTest.class" loses its leading
			// slash and the six characters of ".class", and its slashes become dots, giving
			// "com.rallemex.xpc.model.TypelibTest".
			classes.add(DiscoverySelectors.selectClass(bundle.loadClass(path.substring(1,
					path.length() - 6).replace('/', '.'))));
		}
		LauncherDiscoveryRequest request = LauncherDiscoveryRequestBuilder.request()
				.selectors(classes).build();
		// Auto registration is off, so only the Jupiter engine given here runs the tests.
		LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build()).execute(request,
				new TestExecutionListener() {
					public void executionFinished(TestIdentifier id, TestExecutionResult result) {
						// Containers such as the engine and class nodes also finish; skipping them
						// counts only test methods.
						if (!id.isTest()) return;
						boolean ok = result.getStatus() == TestExecutionResult.Status.SUCCESSFUL;
						counts[ok ? 0 : 1]++;
						System.out.println((ok ? "PASS " : "FAIL ") + id.getLegacyReportingName()
								+ " " + id.getUniqueId().replaceAll(".*class:([^\\]]*).*", "$1"));
						if (!ok) result.getThrowable().ifPresent(t -> t.printStackTrace(System.out));
					}
				});
	}

	public void stop() {
	}
}
