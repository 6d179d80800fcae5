/*
 * Defers default-view creation until an import has finished. process subscribes a subscriber to
 * the import-complete message; when that message arrives, the subscriber unsubscribes itself and
 * runs CreateDefaultViewsAction with the imported file's name and one proxy per project. Each
 * proxy reports its project's current time as the latest actual finish among its tasks, and its
 * end as the project's latest finish date. Without a GUI, nothing is subscribed and no views are
 * created.
 */
package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.rules.imprt.CreateDefaultViewsAction;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.time.TimeUtils;
import com.dordelio.utils.ListUtils;

import java.util.Date;
import java.util.List;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

import org.apache.commons.io.FilenameUtils;

public class CreateDefaultViews implements I_PostImport {

	private static class CreateViewsSubscriber implements Subscriber{
		final private List<CreateDefaultViewsAction.ProjectProxy> projects;
		
		private CreateViewsSubscriber(List<ProjectFile> projects) {
			this.projects = ListUtils.map(projects, (file ->  new MyProjectProxy(file)));
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// Unsubscribing first keeps later completion messages from reaching this instance, so
			// the action runs once per process call.
			GuiFacade.getDispatcher().unsubscribeToMessage(this, ProjectImport.COMPLETE_MSG);
			String filePath = (String)msg.getField(ProjectImport.FILENAME);
			// Only the last path segment is passed on: for "/data/plans/site.xml" the action
			// receives "site.xml".
			String fileName = FilenameUtils.getName(filePath);
			new CreateDefaultViewsAction().run(fileName, projects);
			return true;
		}
	}
	
	@Override	
	public void process(List<ProjectFile> projects ) throws DomainException {
		if (GuiFacade.getGui() == null) {
			System.out.println("Importing in a client/server session; skipping structured hierarchy query");
			return;
		}

		GuiFacade.getDispatcher().subscribeToMessage(ProjectImport.COMPLETE_MSG, new CreateViewsSubscriber(projects));
	}

	private static class MyProjectProxy implements CreateDefaultViewsAction.ProjectProxy {
		private ProjectFile _project;
		
		private MyProjectProxy(ProjectFile project) {
			_project = project;
		}
		// Just take the simple route and use the max actual finish dates of the tasks
		@Override
		public ShaiCalendar getCurrentTime() {
			Date currentTime = null;
			for (Task t : _project.getTasks()) {
				Date taskActFinish = TimeUtils.getDateFromLocalDateTime(t.getActualFinish()); 
				// Tasks with no actual finish are skipped. Finishes on day 3 and day 9 give day 9,
				// and a project with none yields null rather than a calendar.
				if ((taskActFinish != null) && ((currentTime == null) || (currentTime.before(taskActFinish)))) {
					currentTime = taskActFinish;
				}
			}
			return (currentTime == null) ? null : new ShaiCalendar(currentTime);
		}

		@Override
		public ShaiCalendar getProjectEnd() {
			return new ShaiCalendar(TimeUtils.getDateFromLocalDateTime(_project.getLatestFinishDate()));
		}
	}
}
