package media.talkative.mobify.views.player

/**
 * Plays the video of a Facebook watch task in the same player. TaskDetailActivity opens it with
 * request code 64212, and TaskDialogs completes the task on its RESULT_OK.
 */
class FacebookPlayerActivity : YoutubePlayerActivity()
