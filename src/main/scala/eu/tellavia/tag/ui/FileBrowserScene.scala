/*
 * Builds a scene whose root is the fileBrowser.fxml view, with the owning MainStage supplied to
 * that view by type.
 */
package eu.tellavia.tag.ui

import scalafx.scene.Scene
import scalafxml.core.{DependenciesByType, FXMLView}

import scala.reflect.runtime.universe.typeOf

class FileBrowserScene(mainStage: MainStage) extends Scene {

  val view = FXMLView(getClass.getResource("fileBrowser.fxml"), new DependenciesByType(Map(typeOf[MainStage] -> mainStage)))

  root() = view
}
