/**
 * Stand-in for the ad service's view, which is not rebuilt here. MainCanvas creates one when play
 * resumes and when the canvas is shown again; this one shows nothing.
 */
public class LevelView {
	public LevelView() {
	}
}
