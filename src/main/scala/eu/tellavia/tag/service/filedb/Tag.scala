package eu.tellavia.tag.service.filedb

/**
 * Equality stays case-sensitive, unlike the ordering: Tag("A") != Tag("a").
 */
final case class Tag(name: String) extends AnyVal

object Tag {
  // Tags sort by name, ignoring case
  implicit val tagOrdering: Ordering[Tag] = Ordering.by(_.name.toLowerCase)
}
