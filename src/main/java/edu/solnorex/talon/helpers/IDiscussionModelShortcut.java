package edu.solnorex.talon.helpers;

/**
 * Loads a topic together with its discussion and course.
 */
public interface IDiscussionModelShortcut {
    DiscussionModelShortcut.DiscussionCollection getDiscussionModelByTopicId(long topicId);
}
