package media.talkative.mobify.views.player

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import br.com.cni.talkative.R
import com.halilibo.bvpkotlin.BetterVideoPlayer
import app.ui.player.VideoPlayerListener
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.models.Task

/**
 * Plays the video of a watch task (the Task under "TASK_KEY"). Watched to the end, it returns
 * RESULT_OK with "video_watched" and the task; closed before the end, RESULT_CANCELED. TaskDialogs
 * opens it for YouTube and Vimeo tasks with request code 800.
 */
open class YoutubePlayerActivity : BaseActivity(), VideoPlayerListener {

    private lateinit var task: Task
    private lateinit var player: BetterVideoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        task = intent.getSerializableExtra("TASK_KEY") as Task
        player = findViewById(R.id.video_player)
        player.setCallback(this)
        // A YouTube task names the video by its id; other channels give the video's address.
        val source = if (task.channel == "youtube") "https://www.youtube.com/watch?v=${task.wololoTargetMovie}"
            else task.wololoTargetUrl ?: task.wololoTargetMovie
        player.setSource(Uri.parse(source ?: ""))
    }

    override fun onPause() {
        player.pause()
        super.onPause()
    }

    override fun onPrepared(player: BetterVideoPlayer) {
        player.start()
    }

    override fun onCompletion(player: BetterVideoPlayer) {
        setResult(RESULT_OK, Intent().putExtra("video_watched", true).putExtra("TASK_KEY", task))
        finish()
    }

    override fun onError(player: BetterVideoPlayer, e: Exception) {
        showError(getString(R.string.generic_error))
    }

    override fun onStarted(player: BetterVideoPlayer) {}

    override fun onPaused(player: BetterVideoPlayer) {}

    override fun onBuffering(percent: Int) {}

    override fun onPreparing(player: BetterVideoPlayer) {}

    override fun onControlsToggled(player: BetterVideoPlayer, shown: Boolean) {}
}
