/*
 * Builds one file-system service, gives it to the settings store, and passes both to the main
 * window, which becomes the application's stage.
 */
package eu.tellavia.tag

import eu.tellavia.tag.service.{FileSystemService, SettingsStorageService}
import eu.tellavia.tag.ui.MainStage

import scalafx.application.JFXApp

object TagApp extends JFXApp {
  val fs: FileSystemService = new FileSystemService()
  val settingsStorageService: SettingsStorageService = new SettingsStorageService(fs)

  stage = new MainStage(fs, settingsStorageService)
}
