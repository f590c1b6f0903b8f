/*
 * Primary window that shows one of two scenes, picked by the loaded flag of an observable
 * application state. enterBrowserScene and returnToSelect replace that state, and a change
 * listener swaps the scene.
 */
package eu.tellavia.tag.ui

import scalafx.Includes._
import scalafx.application.JFXApp.PrimaryStage
import scalafx.beans.property.ObjectProperty
import scalafx.scene.Scene
import eu.tellavia.tag.service.filedb.FileCollection
import eu.tellavia.tag.service.{FileSystemService, SettingsStorageService, TagSettings}

class MainStage(fs: FileSystemService,
                settingsStorageService: SettingsStorageService) extends PrimaryStage {

  import MainStage._

  title = "Scala Tag 1.0"
  width = 1600
  height = 900

  /**
   * Lazy, so each scene is built only when first needed; the select scene is forced at once below.
   */
  lazy val selectScene: Scene = new SelectScene(this, fs, settingsStorageService)
  lazy val browserScene: FileBrowserScene = new FileBrowserScene(this)

  scene = selectScene

  // Switch between the select scene and the browser scene depending on the loaded state

  val appState: ObjectProperty[ApplicationState] = ObjectProperty(appStateNotLoaded)
  // Reads only the loaded flag, so the collection and settings inside the state never choose the
  // scene.
  appState.onChange {
    scene = if (appState().loaded) browserScene else selectScene
  }

  def returnToSelect(): Unit = {
    appState() = appStateNotLoaded
  }

  def enterBrowserScene(db: FileCollection)(implicit settings: TagSettings) : Unit = {
    appState() = ApplicationState(loaded = true, db, settings)
  }
}

object MainStage {

  /**
    * The whole state of the application.
    */
  case class ApplicationState (loaded: Boolean, db: FileCollection, settings: TagSettings)
  /**
   * Start and reset state: not loaded, with an empty collection and default settings.
   */
  val appStateNotLoaded = ApplicationState(loaded = false, FileCollection.empty, TagSettings.default)
}
