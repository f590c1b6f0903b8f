/*
 * Holds the rules for tag names: which names to ignore and how to capitalize the rest, with all
 * lookups done case-insensitively.
 */
package eu.tellavia.tag.service

object TagSettings {
  def default = TagSettings(Set.empty[String], normalizeToCapital = true, Set.empty[String])
}

case class TagSettings(tagsToIgnore: Set[String], normalizeToCapital: Boolean, capitalization: Set[String]) {

  lazy private val tagsToIgnoreLc: Set[String] = tagsToIgnore.map(_.toLowerCase)

  /**
   * If two entries differ only by case, toMap keeps just one of them.
   */
  lazy private val tagCapitalization: Map[String, String] =
    capitalization.map(cap => cap.toLowerCase -> cap).toMap

  def ignored(tagName: String): Boolean = tagsToIgnoreLc.contains(tagName.toLowerCase)

  def normalizedName(tagName: String): String =
    tagCapitalization.get(tagName.toLowerCase) match {
      case Some(capitalizedName) =>
        capitalizedName
      case None if normalizeToCapital =>
        // For example, with no capitalization entry, "hELLO" becomes "Hello", and an empty name
        // stays empty.
        tagName.take(1).toUpperCase + tagName.drop(1).toLowerCase
      case None =>
        tagName
    }
}
