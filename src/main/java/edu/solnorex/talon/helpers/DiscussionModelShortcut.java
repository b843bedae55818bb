/*
 * Given a topic id, gathers the topic, its discussion and that discussion's course from three
 * local stores into one DiscussionCollection. The lookups run as a chain. The topic's discussion
 * id finds the discussion, and the discussion's course id is then looked up as an LMS id in the
 * courses store.
 */
package edu.solnorex.talon.helpers;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.models.IDiscussionsDb;
import edu.solnorex.talon.models.ITopicsDb;

public class DiscussionModelShortcut implements IDiscussionModelShortcut {
    protected @Inject ITopicsDb topicsStorage;
    protected @Inject IDiscussionsDb discussionsStorage;
    protected @Inject ICoursesDb coursesStorage;
    
    public DiscussionCollection getDiscussionModelByTopicId(long id) {
        Topic topic = topicsStorage.fetchTopic(id);
        Discussion discussion = discussionsStorage.fetchDiscussion(topic.getDiscussionId());
        Course course = coursesStorage.fetchCourseByLmsId(discussion.getCourseId());
        
        DiscussionCollection response = new DiscussionCollection();
        response.setTopic(topic);
        response.setDiscussion(discussion);
        response.setCourse(course);
        
        return response;
    }
    
    /**
     * Read-only for callers: the setters are private, so only the enclosing class fills it in. As
     * an inner, non-static class, each instance belongs to an instance of the outer class.
     */
    public class DiscussionCollection {
        private Topic topic;
        private Discussion discussion;
        private Course course;
        
        public Topic getTopic() {
            return topic;
        }
        
        private void setTopic(Topic topic) {
            this.topic = topic;
        }
        
        public Discussion getDiscussion() {
            return discussion;
        }
        
        private void setDiscussion(Discussion discussion) {
            this.discussion = discussion;
        }
        
        public Course getCourse() {
            return course;
        }
        
        private void setCourse(Course course) {
            this.course = course;
        }
    }
}
